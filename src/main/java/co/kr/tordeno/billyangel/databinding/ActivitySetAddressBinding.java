/*
 * Binds activity_set_address, a LinearLayout root holding a close button, a title text, a top bar
 * and a platform WebView. inflate builds the layout and hands its root to bind. bind checks the
 * four children in order and either returns a binding with all of them or throws a
 * NullPointerException naming the first one missing.
 */
package co.kr.tordeno.billyangel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.kr.tordeno.billyangel.R;

public final class ActivitySetAddressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the root LinearLayout itself, not a child; bind passes the root for both fields.
   */
  @NonNull
  public final LinearLayout activityMain;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Typed as the platform WebView rather than a subclass, so the cast in bind accepts a WebView or
   * any subclass declared in the layout.
   */
  @NonNull
  public final WebView externalWebView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final RelativeLayout topView;

  /**
   * Private, so only bind creates instances, and only after it has checked every view.
   */
  private ActivitySetAddressBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityMain, @NonNull ImageButton closeButton,
      @NonNull WebView externalWebView, @NonNull TextView titleTextView,
      @NonNull RelativeLayout topView) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.closeButton = closeButton;
    this.externalWebView = externalWebView;
    this.titleTextView = titleTextView;
    this.topView = topView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only while attachToParent is false; otherwise addView throws
   * NullPointerException.
   */
  @NonNull
  public static ActivitySetAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_set_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetAddressBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource to report.
    int id;
    // Each lookup sets id first, so a break leaves id on that lookup. With closeButton found and
    // externalWebView absent, the message names externalWebView.
    missingId: {
      LinearLayout activityMain = (LinearLayout) rootView;

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.externalWebView;
      WebView externalWebView = ViewBindings.findChildViewById(rootView, id);
      if (externalWebView == null) {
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

      return new ActivitySetAddressBinding((LinearLayout) rootView, activityMain, closeButton,
          externalWebView, titleTextView, topView);
    }
    // getResourceName gives the full resource name for the failed id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
