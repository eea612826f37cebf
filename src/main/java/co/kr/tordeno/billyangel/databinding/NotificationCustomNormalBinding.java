/*
 * Binds notification_custom_normal, a LinearLayout root with a body text, an image and a title
 * text. inflate builds the layout and passes its root to bind. bind resolves the three children in
 * order and returns them in one binding, or throws a NullPointerException naming the first id not
 * found.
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
 * Only getRoot exposes the root; there is no public field holding it.
 */
public final class NotificationCustomNormalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView normalBodyTextView;

  @NonNull
  public final ImageView normalImageView;

  @NonNull
  public final TextView normalTitleTextView;

  private NotificationCustomNormalBinding(@NonNull LinearLayout rootView,
      @NonNull TextView normalBodyTextView, @NonNull ImageView normalImageView,
      @NonNull TextView normalTitleTextView) {
    this.rootView = rootView;
    this.normalBodyTextView = normalBodyTextView;
    this.normalImageView = normalImageView;
    this.normalTitleTextView = normalTitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationCustomNormalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies layout params without attaching; attachToParent true then adds the
   * root with addView, which needs a non-null parent.
   */
  @NonNull
  public static NotificationCustomNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.notification_custom_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationCustomNormalBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource to report.
    int id;
    // Order is normalBodyTextView, normalImageView, normalTitleTextView. For example, a layout
    // with the body present but no image reports normalImageView, even if the title is also
    // absent.
    missingId: {
      id = R.id.normalBodyTextView;
      TextView normalBodyTextView = ViewBindings.findChildViewById(rootView, id);
      if (normalBodyTextView == null) {
        break missingId;
      }

      id = R.id.normalImageView;
      ImageView normalImageView = ViewBindings.findChildViewById(rootView, id);
      if (normalImageView == null) {
        break missingId;
      }

      id = R.id.normalTitleTextView;
      TextView normalTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (normalTitleTextView == null) {
        break missingId;
      }

      // All three children were found; the root LinearLayout cast happens only now, so a wrong
      // root type fails here.
      return new NotificationCustomNormalBinding((LinearLayout) rootView, normalBodyTextView,
          normalImageView, normalTitleTextView);
    }
    // Reached only through a break; id names the lookup that found nothing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
