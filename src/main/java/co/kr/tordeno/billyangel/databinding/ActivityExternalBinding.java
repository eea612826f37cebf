/*
 * Gives typed access to closeButton, titleTextView, topView and the app's WaldWebView inside the
 * activity_external layout. inflate creates the view tree and delegates to bind. bind requires the
 * root to be a LinearLayout and all four children to be present, and otherwise throws with the
 * first missing id. The root is exposed both through getRoot and as activityMain.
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

public final class ActivityExternalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout activityMain;

  @NonNull
  public final ImageButton closeButton;

  /**
   * The field is typed as WaldWebView, so the view with this id must be an instance of it. The
   * generic lookup in bind casts on assignment and would throw ClassCastException for a plain
   * WebView.
   */
  @NonNull
  public final WaldWebView externalWebView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final RelativeLayout topView;

  private ActivityExternalBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityMain, @NonNull ImageButton closeButton,
      @NonNull WaldWebView externalWebView, @NonNull TextView titleTextView,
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
  public static ActivityExternalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityExternalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens afterwards with addView, which
    // needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_external, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityExternalBinding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException instead of the missing-view exception.
    LinearLayout _rootView = (LinearLayout) rootView;
    int id;
    // Lookups run in the order closeButton, externalWebView, titleTextView, topView. For example,
    // if titleTextView and topView are both absent, the break fires while id holds titleTextView,
    // so only that id appears in the message.
    missingId: {
      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.externalWebView;
      WaldWebView externalWebView = ViewBindings.findChildViewById(rootView, id);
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

      // Field order in the constructor is root, activityMain, closeButton, externalWebView,
      // titleTextView, topView, with the same root passed twice.
      return new ActivityExternalBinding((LinearLayout) rootView, _rootView, closeButton,
          externalWebView, titleTextView, topView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
