/*
 * Binds the views of the activity_barcode layout to typed fields, so callers can use them without
 * their own lookups. Both inflate overloads build the view tree and pass it to bind. bind casts
 * the root to LinearLayout, looks up each required child by id, and then either builds the binding
 * or throws an exception that names the first id it could not find.
 */
package co.kr.tordeno.billyangel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.kr.tordeno.billyangel.R;

public final class ActivityBarcodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView: bind passes the cast root for both fields rather than
   * looking this one up by id.
   */
  @NonNull
  public final LinearLayout activityMain;

  @NonNull
  public final LinearLayout baseView;

  @NonNull
  public final WebView externalWebView;

  @NonNull
  public final FrameLayout webBaseView;

  private ActivityBarcodeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout activityMain,
      @NonNull LinearLayout baseView, @NonNull WebView externalWebView,
      @NonNull FrameLayout webBaseView) {
    this.rootView = rootView;
    this.activityMain = activityMain;
    this.baseView = baseView;
    this.externalWebView = externalWebView;
    this.webBaseView = webBaseView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply the root's layout params; the
    // root is then added by hand. When attachToParent is true, parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.activity_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBarcodeBinding bind(@NonNull View rootView) {
    LinearLayout _rootView = (LinearLayout) rootView;
    int id;
    // Each step stores its id before searching, so a break leaves id naming the view that was
    // missing. This order decides which id is reported when several are absent.
    missingId: {
      id = R.id.baseView;
      LinearLayout baseView = ViewBindings.findChildViewById(rootView, id);
      if (baseView == null) {
        break missingId;
      }

      id = R.id.externalWebView;
      WebView externalWebView = ViewBindings.findChildViewById(rootView, id);
      if (externalWebView == null) {
        break missingId;
      }

      id = R.id.webBaseView;
      FrameLayout webBaseView = ViewBindings.findChildViewById(rootView, id);
      if (webBaseView == null) {
        break missingId;
      }

      // This is reached only when all three lookups found a view; rootView and _rootView are the
      // same instance.
      return new ActivityBarcodeBinding((LinearLayout) rootView, _rootView, baseView,
          externalWebView, webBaseView);
    }
    // The id is turned into its full resource name for the message, so no binding is ever returned
    // with a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
