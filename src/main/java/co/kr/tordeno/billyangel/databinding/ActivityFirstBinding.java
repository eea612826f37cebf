/*
 * Binds the activity_first layout, whose RelativeLayout root contains KAKAOLoginButton, loginBtn,
 * loginWebView and socialArea. inflate builds the tree and hands it to bind. bind checks each
 * child in turn, casts the root, and constructs the binding; if a child is missing, it throws a
 * NullPointerException carrying that child's resource name. The root is reachable through both
 * getRoot and activityMain.
 */
package co.kr.tordeno.billyangel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.kr.tordeno.billyangel.R;

public final class ActivityFirstBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This field is held as a RelativeLayout, and the lookup in bind assigns to that type, so the
   * view with this id must be a RelativeLayout.
   */
  @NonNull
  public final RelativeLayout KAKAOLoginButton;

  /**
   * This is the root view itself, not a child found by id; the constructor receives the same
   * instance for it and for rootView.
   */
  @NonNull
  public final RelativeLayout activityMain;

  @NonNull
  public final Button loginBtn;

  @NonNull
  public final WebView loginWebView;

  @NonNull
  public final LinearLayout socialArea;

  private ActivityFirstBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout KAKAOLoginButton, @NonNull RelativeLayout activityMain,
      @NonNull Button loginBtn, @NonNull WebView loginWebView, @NonNull LinearLayout socialArea) {
    this.rootView = rootView;
    this.KAKAOLoginButton = KAKAOLoginButton;
    this.activityMain = activityMain;
    this.loginBtn = loginBtn;
    this.loginWebView = loginWebView;
    this.socialArea = socialArea;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFirstBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because the root is added with addView
    // after inflation.
    View root = inflater.inflate(R.layout.activity_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFirstBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is KAKAOLoginButton, loginBtn, loginWebView, socialArea; the first one missing
    // determines the reported id.
    missingId: {
      id = R.id.KAKAOLoginButton;
      RelativeLayout KAKAOLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (KAKAOLoginButton == null) {
        break missingId;
      }

      // The root cast comes after the KAKAOLoginButton lookup. If that view is missing, the
      // NullPointerException is raised before a wrong root type could cause a ClassCastException.
      RelativeLayout _rootView = (RelativeLayout) rootView;

      id = R.id.loginBtn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.loginWebView;
      WebView loginWebView = ViewBindings.findChildViewById(rootView, id);
      if (loginWebView == null) {
        break missingId;
      }

      id = R.id.socialArea;
      LinearLayout socialArea = ViewBindings.findChildViewById(rootView, id);
      if (socialArea == null) {
        break missingId;
      }

      // The argument order differs from the field list: KAKAOLoginButton comes before the cast
      // root that fills activityMain.
      return new ActivityFirstBinding((RelativeLayout) rootView, KAKAOLoginButton, _rootView,
          loginBtn, loginWebView, socialArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
