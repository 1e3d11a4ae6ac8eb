/*
 * Binds the list_item layout, whose ConstraintLayout root holds two ImageViews and two TextViews.
 * inflate creates the layout and hands it to bind, which looks up all four children by id and
 * builds the binding only if each one exists. Otherwise it throws, naming the first missing id.
 */
package com.selnevan.blue_wifi_car.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selnevan.blue_wifi_car.R;

public final class ListItemBinding implements ViewBinding {

  @NonNull

  private final ConstraintLayout rootView;

  @NonNull

  public final ImageView ivRssi;

  @NonNull

  public final ImageView ivType;

  @NonNull

  public final TextView tvName;

  @NonNull

  public final TextView tvRssi;

  /**
   * Private: instances come only from bind, after all four views are confirmed non-null.
   */
  private ListItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivRssi,
      @NonNull ImageView ivType, @NonNull TextView tvName, @NonNull TextView tvRssi) {
    this.rootView = rootView;
    this.ivRssi = ivRssi;
    this.ivType = ivType;
    this.tvName = tvName;
    this.tvRssi = tvRssi;
  }

  @Override

  @NonNull

  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull

  public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull

  public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams while false keeps the root detached; attachment, if asked
    // for, is done separately below and needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull

  public static ListItemBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // The id is set before each lookup, so after a break it still names the view that was not
    // found; checks stop at the first miss.
    missingId: {
      id = R.id.iv_rssi;
      ImageView ivRssi = ViewBindings.findChildViewById(rootView, id);
      if (ivRssi == null) {
        break missingId;
      }

      id = R.id.iv_type;
      ImageView ivType = ViewBindings.findChildViewById(rootView, id);
      if (ivType == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_rssi;
      TextView tvRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvRssi == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a ConstraintLayout throws
      // ClassCastException.
      return new ListItemBinding((ConstraintLayout) rootView, ivRssi, ivType, tvName, tvRssi);
    }
    // The numeric id is turned into its resource name to make the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
