/*
 * Binds fragment_webview: the root RelativeLayout, also exposed as fragmentLayout, plus a web
 * view, a title text and a top bar. inflate builds the layout and passes its root to bind. bind
 * looks up the three children in order and returns a binding, or throws a NullPointerException
 * naming the first child missing.
 */
package co.kr.tordeno.billyangel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.kr.tordeno.billyangel.R;
import co.kr.tordeno.billyangel.Webview.WaldWebView;

public final class FragmentWebviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind passes the root for both fields.
   */
  @NonNull
  public final RelativeLayout fragmentLayout;

  /**
   * Declared as WaldWebView, so the view with this id must be that class or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final WaldWebView fragmentWebView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final RelativeLayout topView;

  private FragmentWebviewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout fragmentLayout, @NonNull WaldWebView fragmentWebView,
      @NonNull TextView titleTextView, @NonNull RelativeLayout topView) {
    this.rootView = rootView;
    this.fragmentLayout = fragmentLayout;
    this.fragmentWebView = fragmentWebView;
    this.titleTextView = titleTextView;
    this.topView = topView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so that bind receives the layout root; with attachToParent true,
   * parent must be non-null for addView.
   */
  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource to report.
    int id;
    // Order is fragmentWebView, titleTextView, topView. If titleTextView and topView are both
    // missing, only titleTextView is reported, because the first break ends the block.
    missingId: {
      // This cast comes first, so a root that is not a RelativeLayout fails before any lookup.
      RelativeLayout fragmentLayout = (RelativeLayout) rootView;

      id = R.id.fragmentWebView;
      WaldWebView fragmentWebView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentWebView == null) {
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

      return new FragmentWebviewBinding((RelativeLayout) rootView, fragmentLayout, fragmentWebView,
          titleTextView, topView);
    }
    // id is left at the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
