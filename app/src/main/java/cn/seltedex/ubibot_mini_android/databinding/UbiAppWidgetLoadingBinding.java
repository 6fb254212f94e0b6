/*
 * Wraps the ubi_app_widget_loading layout; its binding holds only the root FrameLayout and exposes
 * no child views. The inflate overloads inflate the layout and pass the view to bind, which only
 * checks and casts it.
 */
package cn.seltedex.ubibot_mini_android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.seltedex.ubibot_mini_android.R;

public final class UbiAppWidgetLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private UbiAppWidgetLoadingBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UbiAppWidgetLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UbiAppWidgetLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ubi_app_widget_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UbiAppWidgetLoadingBinding bind(@NonNull View rootView) {
    // With no child lookups to fail first, this check is what rejects a null root by name; a root
    // of another type fails at the cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new UbiAppWidgetLoadingBinding((FrameLayout) rootView);
  }
}
