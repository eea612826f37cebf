/*
 * Binds the activity_login layout, whose LinearLayout root holds a single required loginWebView.
 * inflate builds the tree and passes it to bind. bind casts the root and looks up that one child,
 * and throws a NullPointerException with the resource name if it is absent.
 */
package co.kr.tordeno.billyangel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.kr.tordeno.billyangel.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same instance as rootView, taken from the cast root rather than found by id.
   */
  @NonNull
  public final LinearLayout activityMain;

  @NonNull
  public final WebView loginWebView;

  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout activityMain,
      @NonNull WebView loginWebView) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.loginWebView = loginWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast sits inside the labeled block, but it cannot trigger the break; a root of
      // another type throws ClassCastException instead.
      LinearLayout _rootView = (LinearLayout) rootView;

      id = R.id.loginWebView;
      WebView loginWebView = ViewBindings.findChildViewById(rootView, id);
      if (loginWebView == null) {
        break missingId;
      }

      return new ActivityLoginBinding((LinearLayout) rootView, _rootView, loginWebView);
    }
    // id can only be loginWebView here, since it is the only lookup that can break out of the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
