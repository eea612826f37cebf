/*
 * Binds activity_splash, whose root RelativeLayout has one required child, backImageView. inflate
 * builds the layout, and bind checks that this child exists before returning the binding.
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

/**
 * The root is reachable only through getRoot; no public field holds it.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backImageView;

  private ActivitySplashBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backImageView) {
    this.rootView = rootView;
    this.backImageView = backImageView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the resource to report.
    int id;
    // There is only one lookup, so the error path can only ever report backImageView.
    missingId: {
      id = R.id.backImageView;
      ImageView backImageView = ViewBindings.findChildViewById(rootView, id);
      if (backImageView == null) {
        break missingId;
      }

      // The root is cast only here, after the lookup. A root that is not a RelativeLayout but does
      // contain backImageView fails at this line with ClassCastException.
      return new ActivitySplashBinding((RelativeLayout) rootView, backImageView);
    }
    // Reached only when backImageView was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
