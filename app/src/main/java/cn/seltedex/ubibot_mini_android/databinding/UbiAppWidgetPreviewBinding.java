/*
 * Wraps the ubi_app_widget_preview layout with typed references to its root LinearLayout, two
 * TextViews and an ImageView. The inflate overloads inflate the layout and pass it to bind, and
 * callers can also bind a view inflated elsewhere. bind looks up all three children once and fails
 * on the first missing one, so a returned binding always has every field set.
 */
package cn.seltedex.ubibot_mini_android.databinding;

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

import cn.seltedex.ubibot_mini_android.R;

public final class UbiAppWidgetPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView counter;

  @NonNull
  public final TextView goal;

  @NonNull
  public final ImageView reset;

  private UbiAppWidgetPreviewBinding(@NonNull LinearLayout rootView, @NonNull TextView counter,
      @NonNull TextView goal, @NonNull ImageView reset) {
    this.rootView = rootView;
    this.counter = counter;
    this.goal = goal;
    this.reset = reset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UbiAppWidgetPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UbiAppWidgetPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so the parent only supplies layout params; addView then attaches it, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ubi_app_widget_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UbiAppWidgetPreviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order counter, goal, reset; for example, if counter and goal are found
    // but reset is not, id still holds R.id.reset when the block exits, so the message names
    // reset.
    missingId: {
      id = R.id.counter;
      TextView counter = ViewBindings.findChildViewById(rootView, id);
      if (counter == null) {
        break missingId;
      }

      id = R.id.goal;
      TextView goal = ViewBindings.findChildViewById(rootView, id);
      if (goal == null) {
        break missingId;
      }

      id = R.id.reset;
      ImageView reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      return new UbiAppWidgetPreviewBinding((LinearLayout) rootView, counter, goal, reset);
    }
    // getResourceName turns the numeric ID into its readable resource name so the exception says
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
