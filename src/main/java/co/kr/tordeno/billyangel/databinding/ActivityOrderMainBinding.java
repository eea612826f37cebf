/*
 * Binds the activity_order_main layout. inflate builds the layout and passes its root to bind,
 * which finds the blank view, the offline image and layout, and orderWebView by id, then returns a
 * binding that holds them. A missing child stops bind with a NullPointerException naming its id.
 */
package co.kr.tordeno.billyangel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.kr.tordeno.billyangel.R;
import co.kr.tordeno.billyangel.Webview.OrderWebView;

public final class ActivityOrderMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the root RelativeLayout itself, not a child, because bind passes the same view for
   * both fields.
   */
  @NonNull
  public final RelativeLayout activityStamp;

  @NonNull
  public final View blank;

  @NonNull
  public final ImageView notOnlineImageView;

  @NonNull
  public final RelativeLayout notOnlineLayout;

  /**
   * Typed as OrderWebView, so the view with this id must be of that class or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final OrderWebView orderWebView;

  private ActivityOrderMainBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityStamp, @NonNull View blank,
      @NonNull ImageView notOnlineImageView, @NonNull RelativeLayout notOnlineLayout,
      @NonNull OrderWebView orderWebView) {
    this.rootView = rootView;
    this.activityStamp = activityStamp;
    this.blank = blank;
    this.notOnlineImageView = notOnlineImageView;
    this.notOnlineLayout = notOnlineLayout;
    this.orderWebView = orderWebView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches by itself, so bind always receives the layout root. addView attaches
   * it when asked, and a null parent with attachToParent true throws NullPointerException.
   */
  @NonNull
  public static ActivityOrderMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_order_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderMainBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource to report.
    int id;
    // Lookups run in the order blank, notOnlineImageView, notOnlineLayout, orderWebView. For
    // example, a layout missing both notOnlineLayout and orderWebView reports only
    // notOnlineLayout.
    missingId: {
      // Casting the root first means a root of another type throws ClassCastException before any
      // id is checked.
      RelativeLayout activityStamp = (RelativeLayout) rootView;

      id = R.id.blank;
      View blank = ViewBindings.findChildViewById(rootView, id);
      if (blank == null) {
        break missingId;
      }

      id = R.id.notOnlineImageView;
      ImageView notOnlineImageView = ViewBindings.findChildViewById(rootView, id);
      if (notOnlineImageView == null) {
        break missingId;
      }

      id = R.id.notOnlineLayout;
      RelativeLayout notOnlineLayout = ViewBindings.findChildViewById(rootView, id);
      if (notOnlineLayout == null) {
        break missingId;
      }

      id = R.id.orderWebView;
      OrderWebView orderWebView = ViewBindings.findChildViewById(rootView, id);
      if (orderWebView == null) {
        break missingId;
      }

      return new ActivityOrderMainBinding((RelativeLayout) rootView, activityStamp, blank,
          notOnlineImageView, notOnlineLayout, orderWebView);
    }
    // Runs only after a break, with id still set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
