/*
 * Gives typed access to the views of the home_main layout: a LinearLayout root, five Buttons,
 * several TextViews, a MyRockerView, an ImageView and a FrameLayout. The inflate overloads build
 * the layout and pass its root to bind. bind looks up each child by id and calls the private
 * constructor only once every lookup has succeeded. If any view is absent, bind throws instead,
 * naming that view's id. The fields are final and set once, so a binding always holds the views
 * found when it was built.
 */
package com.selnevan.blue_wifi_car.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shy.rockerview.MyRockerView;
import com.selnevan.blue_wifi_car.R;

public final class HomeMainBinding implements ViewBinding {

  /**
   * The same object as activityMain, because bind passes the root into both.
   */
  @NonNull

  private final LinearLayout rootView;

  @NonNull

  public final TextView accelerometerText;

  /**
   * Not found by id: bind casts the root itself, so this is the same view that getRoot returns.
   */
  @NonNull

  public final LinearLayout activityMain;

  @NonNull

  public final Button btnBackward;

  @NonNull

  public final Button btnForward;

  @NonNull

  public final Button btnLeft;

  @NonNull

  public final Button btnRight;

  @NonNull

  public final Button btnStop;

  @NonNull

  public final LinearLayout btnView;

  @NonNull

  public final TextView connectStatuLed;

  @NonNull

  public final TextView connectStatuText;

  @NonNull

  public final LinearLayout container;

  @NonNull

  public final LinearLayout gravitySensingPlate;

  @NonNull

  public final TextView gyroscopeText;

  @NonNull

  public final TextView magneticText;

  @NonNull

  public final TextView orientationText;

  @NonNull

  public final MyRockerView rocker;

  @NonNull

  public final ImageView ygImg;

  @NonNull

  public final FrameLayout ygView;

  private HomeMainBinding(@NonNull LinearLayout rootView, @NonNull TextView accelerometerText,
      @NonNull LinearLayout activityMain, @NonNull Button btnBackward,
      @NonNull Button btnForward, @NonNull Button btnLeft, @NonNull Button btnRight,
      @NonNull Button btnStop, @NonNull LinearLayout btnView, @NonNull TextView connectStatuLed,
      @NonNull TextView connectStatuText, @NonNull LinearLayout container,
      @NonNull LinearLayout gravitySensingPlate, @NonNull TextView gyroscopeText,
      @NonNull TextView magneticText, @NonNull TextView orientationText,
      @NonNull MyRockerView rocker, @NonNull ImageView ygImg, @NonNull FrameLayout ygView) {
    this.rootView = rootView;
    this.accelerometerText = accelerometerText;
    this.activityMain = activityMain;
    this.btnBackward = btnBackward;
    this.btnForward = btnForward;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.btnStop = btnStop;
    this.btnView = btnView;
    this.connectStatuLed = connectStatuLed;
    this.connectStatuText = connectStatuText;
    this.container = container;
    this.gravitySensingPlate = gravitySensingPlate;
    this.gyroscopeText = gyroscopeText;
    this.magneticText = magneticText;
    this.orientationText = orientationText;
    this.rocker = rocker;
    this.ygImg = ygImg;
    this.ygView = ygView;
  }

  @Override

  @NonNull

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root's layout parameters from the XML are not resolved against any
   * container, and nothing is attached.
   */
  @NonNull

  public static HomeMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull

  public static HomeMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent lets its LayoutParams apply to the root, while false keeps it unattached,
    // so root is the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.home_main, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull

  public static HomeMainBinding bind(@NonNull View rootView) {
    // Each failed lookup breaks out with the id of the missing view.
    int id;
    // Lookups run in the order written and stop at the first miss, so only the earliest missing
    // view is reported even if several are absent.
    missingId: {
      id = R.id.accelerometer_text;
      // The lookup's generic return type is inferred from the variable, so a view of the wrong
      // class under this id fails with ClassCastException here, not with a null.
      TextView accelerometerText = ViewBindings.findChildViewById(rootView, id);
      if (accelerometerText == null) {
        break missingId;
      }

      // No lookup or null check is needed because this is the root; a root that is not a
      // LinearLayout throws ClassCastException.
      LinearLayout activityMain = (LinearLayout) rootView;

      id = R.id.btnBackward;
      Button btnBackward = ViewBindings.findChildViewById(rootView, id);
      if (btnBackward == null) {
        break missingId;
      }

      id = R.id.btnForward;
      Button btnForward = ViewBindings.findChildViewById(rootView, id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btnLeft;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btnRight;
      Button btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.btnStop;
      Button btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.btn_view;
      LinearLayout btnView = ViewBindings.findChildViewById(rootView, id);
      if (btnView == null) {
        break missingId;
      }

      id = R.id.connect_statu_led;
      TextView connectStatuLed = ViewBindings.findChildViewById(rootView, id);
      if (connectStatuLed == null) {
        break missingId;
      }

      id = R.id.connect_statu_text;
      TextView connectStatuText = ViewBindings.findChildViewById(rootView, id);
      if (connectStatuText == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.gravitySensingPlate;
      LinearLayout gravitySensingPlate = ViewBindings.findChildViewById(rootView, id);
      if (gravitySensingPlate == null) {
        break missingId;
      }

      id = R.id.gyroscope_text;
      TextView gyroscopeText = ViewBindings.findChildViewById(rootView, id);
      if (gyroscopeText == null) {
        break missingId;
      }

      id = R.id.magnetic_text;
      TextView magneticText = ViewBindings.findChildViewById(rootView, id);
      if (magneticText == null) {
        break missingId;
      }

      id = R.id.orientation_text;
      TextView orientationText = ViewBindings.findChildViewById(rootView, id);
      if (orientationText == null) {
        break missingId;
      }

      id = R.id.rocker;
      MyRockerView rocker = ViewBindings.findChildViewById(rootView, id);
      if (rocker == null) {
        break missingId;
      }

      id = R.id.yg_img;
      ImageView ygImg = ViewBindings.findChildViewById(rootView, id);
      if (ygImg == null) {
        break missingId;
      }

      id = R.id.yg_view;
      FrameLayout ygView = ViewBindings.findChildViewById(rootView, id);
      if (ygView == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; the root is cast to LinearLayout a second
      // time for getRoot.
      return new HomeMainBinding((LinearLayout) rootView, accelerometerText, activityMain,
          btnBackward, btnForward, btnLeft, btnRight, btnStop, btnView, connectStatuLed,
          connectStatuText, container, gravitySensingPlate, gyroscopeText, magneticText,
          orientationText, rocker, ygImg, ygView);
    }
    // Turns the stored integer id into its full resource name so the message shows which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
