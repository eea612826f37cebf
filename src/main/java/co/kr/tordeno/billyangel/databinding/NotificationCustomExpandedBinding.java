/*
 * Binds notification_custom_expanded, a LinearLayout root with a body text, an image and a title
 * text. inflate builds the layout and gives its root to bind. bind resolves the three children by
 * id and either returns a binding holding them or throws a NullPointerException naming the first
 * one missing.
 */
package co.kr.tordeno.billyangel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.kr.tordeno.billyangel.R;

/**
 * The root is exposed only through getRoot; there is no public field for it.
 */
public final class NotificationCustomExpandedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView expandBodyTextView;

  @NonNull
  public final ImageView expandImageView;

  @NonNull
  public final TextView expandTitleTextView;

  private NotificationCustomExpandedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView expandBodyTextView, @NonNull ImageView expandImageView,
      @NonNull TextView expandTitleTextView) {
    this.rootView = rootView;
    this.expandBodyTextView = expandBodyTextView;
    this.expandImageView = expandImageView;
    this.expandTitleTextView = expandTitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationCustomExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches by itself, so bind gets the layout root; passing attachToParent true
   * with a null parent throws at addView.
   */
  @NonNull
  public static NotificationCustomExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notification_custom_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationCustomExpandedBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource to report.
    int id;
    // Lookups go body, image, title. With the image and title both missing, only expandImageView
    // is reported.
    missingId: {
      id = R.id.expandBodyTextView;
      TextView expandBodyTextView = ViewBindings.findChildViewById(rootView, id);
      if (expandBodyTextView == null) {
        break missingId;
      }

      id = R.id.expandImageView;
      ImageView expandImageView = ViewBindings.findChildViewById(rootView, id);
      if (expandImageView == null) {
        break missingId;
      }

      id = R.id.expandTitleTextView;
      TextView expandTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (expandTitleTextView == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a root of another type fails here and
      // not before.
      return new NotificationCustomExpandedBinding((LinearLayout) rootView, expandBodyTextView,
          expandImageView, expandTitleTextView);
    }
    // Runs only after a break, with id at the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
