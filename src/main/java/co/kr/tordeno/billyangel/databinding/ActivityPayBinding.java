/*
 * Binds the activity_pay layout, whose root is a LinearLayout. inflate builds it and passes the
 * root to bind, which resolves closeButton, payWebView, titleTextView and topView in that order
 * and stores them together with the root. The first child not found ends bind with a
 * NullPointerException carrying its resource name, so a partial binding is never returned.
 */
package co.kr.tordeno.billyangel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.kr.tordeno.billyangel.R;
import co.kr.tordeno.billyangel.Webview.WaldWebView;

public final class ActivityPayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the root LinearLayout itself; bind passes the same view for rootView and for this
   * field.
   */
  @NonNull
  public final LinearLayout activityMain;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Declared as WaldWebView, so the view found for payWebView must be that class or the assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final WaldWebView payWebView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final RelativeLayout topView;

  private ActivityPayBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout activityMain,
      @NonNull ImageButton closeButton, @NonNull WaldWebView payWebView,
      @NonNull TextView titleTextView, @NonNull RelativeLayout topView) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.closeButton = closeButton;
    this.payWebView = payWebView;
    this.titleTextView = titleTextView;
    this.topView = topView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater keeps the return value at the layout's root so bind can cast it,
   * while a non-null parent still supplies layout params; a null parent with attachToParent true
   * fails at addView.
   */
  @NonNull
  public static ActivityPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPayBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource to report.
    int id;
    missingId: {
      // A root that is not a LinearLayout fails on this cast before any child is looked up.
      LinearLayout activityMain = (LinearLayout) rootView;

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.payWebView;
      WaldWebView payWebView = ViewBindings.findChildViewById(rootView, id);
      if (payWebView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.topView;
      RelativeLayout topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      return new ActivityPayBinding((LinearLayout) rootView, activityMain, closeButton, payWebView,
          titleTextView, topView);
    }
    // id still names the lookup that returned null. For example, it is R.id.payWebView when
    // closeButton was found and payWebView was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
