/*
 * Holds typed references to the views of the activity_main layout so callers reach them without
 * doing their own lookups. A binding comes from inflate, which builds the layout and passes its
 * root to bind, or from bind called directly on a view that already exists. bind looks up each
 * required child by id and either returns a filled binding or throws, naming the first id it could
 * not find. All fields are final, so a binding stays tied to the view tree it was built from.
 */
package co.kr.tordeno.billyangel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.kr.tordeno.billyangel.R;
import co.kr.tordeno.billyangel.Webview.WaldWebView;

/**
 * Implements ViewBinding so that code which only knows the interface can still reach the root
 * through getRoot.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView: bind passes the root itself for this field, so this is the root
   * RelativeLayout and not a child view.
   */
  @NonNull
  public final RelativeLayout activityStamp;

  @NonNull
  public final View alertBlowView;

  @NonNull
  public final View blank;

  @NonNull
  public final View blowView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final WaldWebView mainWebView;

  @NonNull
  public final ImageView notOnlineImageView;

  @NonNull
  public final RelativeLayout notOnlineLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout sideAlertLayout;

  @NonNull
  public final WaldWebView sideAlertWebView;

  @NonNull
  public final RelativeLayout sideMenuLayout;

  @NonNull
  public final WaldWebView sideMenuWebView;

  @NonNull
  public final TextView titleTextView;

  @NonNull
  public final RelativeLayout topView;

  /**
   * Private, so instances come only from bind, which has already checked every view; the
   * constructor stores the references without checking them again.
   */
  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityStamp, @NonNull View alertBlowView, @NonNull View blank,
      @NonNull View blowView, @NonNull ImageButton closeButton,
      @NonNull WaldWebView mainWebView, @NonNull ImageView notOnlineImageView,
      @NonNull RelativeLayout notOnlineLayout, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout sideAlertLayout, @NonNull WaldWebView sideAlertWebView,
      @NonNull RelativeLayout sideMenuLayout, @NonNull WaldWebView sideMenuWebView,
      @NonNull TextView titleTextView, @NonNull RelativeLayout topView) {
    this.rootView = rootView;
    this.activityStamp = activityStamp;
    this.alertBlowView = alertBlowView;
    this.blank = blank;
    this.blowView = blowView;
    this.closeButton = closeButton;
    this.mainWebView = mainWebView;
    this.notOnlineImageView = notOnlineImageView;
    this.notOnlineLayout = notOnlineLayout;
    this.progressBar = progressBar;
    this.sideAlertLayout = sideAlertLayout;
    this.sideAlertWebView = sideAlertWebView;
    this.sideMenuLayout = sideMenuLayout;
    this.sideMenuWebView = sideMenuWebView;
    this.titleTextView = titleTextView;
    this.topView = topView;
  }

  /**
   * Returns the same RelativeLayout that activityStamp holds.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment; with no parent, the root's layout
   * attributes are not turned into LayoutParams.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent fixed to false, so a parent only supplies layout params and
   * inflate returns the layout's own root rather than the parent; attaching is then done with
   * addView. When attachToParent is true, parent must be non-null or addView throws
   * NullPointerException.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves fourteen required children in a fixed order and throws on the first one missing;
   * rootView must be a RelativeLayout or the casts fail.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource to report.
    int id;
    // Labeled block: a failed lookup breaks out to the error path below, and success returns from
    // inside, so the code after the block runs only on failure.
    missingId: {
      // The root doubles as activityStamp; because this cast comes before any lookup, a root of
      // another type fails here with ClassCastException rather than with the missing-view message.
      RelativeLayout activityStamp = (RelativeLayout) rootView;

      id = R.id.alertBlowView;
      // findChildViewById returns null when no view with this id is found; its generic result is
      // cast to the declared type, so a view of another class fails with ClassCastException
      // instead.
      View alertBlowView = ViewBindings.findChildViewById(rootView, id);
      if (alertBlowView == null) {
        break missingId;
      }

      id = R.id.blank;
      View blank = ViewBindings.findChildViewById(rootView, id);
      if (blank == null) {
        break missingId;
      }

      id = R.id.blowView;
      View blowView = ViewBindings.findChildViewById(rootView, id);
      if (blowView == null) {
        break missingId;
      }

      id = R.id.closeButton;
      // Example: if alertBlowView, blank and blowView were found but closeButton was not, id holds
      // R.id.closeButton when the block is left, and the message names that resource.
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.mainWebView;
      WaldWebView mainWebView = ViewBindings.findChildViewById(rootView, id);
      if (mainWebView == null) {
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

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sideAlertLayout;
      RelativeLayout sideAlertLayout = ViewBindings.findChildViewById(rootView, id);
      if (sideAlertLayout == null) {
        break missingId;
      }

      id = R.id.sideAlertWebView;
      WaldWebView sideAlertWebView = ViewBindings.findChildViewById(rootView, id);
      if (sideAlertWebView == null) {
        break missingId;
      }

      id = R.id.sideMenuLayout;
      RelativeLayout sideMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (sideMenuLayout == null) {
        break missingId;
      }

      id = R.id.sideMenuWebView;
      WaldWebView sideMenuWebView = ViewBindings.findChildViewById(rootView, id);
      if (sideMenuWebView == null) {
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

      // Every lookup succeeded; rootView is passed both as the root and as activityStamp.
      return new ActivityMainBinding((RelativeLayout) rootView, activityStamp, alertBlowView,
          blank, blowView, closeButton, mainWebView, notOnlineImageView, notOnlineLayout,
          progressBar, sideAlertLayout, sideAlertWebView, sideMenuLayout, sideMenuWebView,
          titleTextView, topView);
    }
    // Reached only through a break; getResourceName turns the id into its full package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException, so callers cannot tell a missing view from other null
    // failures by type alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
