/*
 * These tests cover MainActivity's screen with the connected car used only as a receiver of
 * writes. They check the launch state, the connection picker, rocker and tilt driving, the
 * function buttons, the help dialog, display preferences applied on resume, back handling and the
 * gallery picker. Tests that need written bytes connect through Car first and then read
 * Car.received or Car.texts. The static helpers text, drawableId and clickDescribed are shared
 * with ECBLETest.
 */
package com.selnevan.blue_wifi_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The launcher's start; README's start command runs this test. */
    @Test
    public void startsFromLauncherDisconnected() {
        // This Car supplies only the application: no permissions are granted and Bluetooth stays
        // off.
        Car car = new Car();
        Intent launch = car.app.getPackageManager().getLaunchIntentForPackage(car.app.getPackageName());
        // The manifest's launcher entry is expected to resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals("未连接", text(activity, R.id.connect_statu_text));
        assertEquals(R.drawable.circle_button_red, drawableId(activity.findViewById(R.id.connect_statu_led).getBackground()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rocker).getVisibility());
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.btn_view)).getChildCount());
        // No sensors are registered with Robolectric's SensorManager in this test, so each of the
        // three sensor panels is expected to report itself as unsupported.
        assertTrue(text(activity, R.id.accelerometer_text).contains("不支持"));
        assertTrue(text(activity, R.id.gyroscope_text).contains("不支持"));
        assertTrue(text(activity, R.id.magnetic_text).contains("不支持"));
    }

    @Test
    public void selectConnectListsBluetoothAndOpensDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the status text is expected to open a bottom sheet listing the connection types.
        activity.findViewById(R.id.connect_statu_text).performClick();

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        ListView choices = sheet.findViewById(R.id.list_view);
        assertEquals("蓝牙", choices.getItemAtPosition(0));
        // Choosing Bluetooth is expected to close the sheet and open the drawer, where the device
        // list is shown.
        choices.performItemClick(null, 0, 0);
        Car.frames(activity, 500);

        assertFalse(sheet.isShowing());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.home_id)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void rockerWritesEachNewDirectionOnceAndStopOnRelease() throws Exception {
        Car car = new Car().ready();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        car.connect(activity);
        View rocker = activity.findViewById(R.id.rocker);
        float centre = rocker.getWidth() / 2f;

        // The press at (-60, -60) from the centre and the move to (-70, -50) fall in the same
        // direction, so only one "ONAC" is written.
        touch(rocker, MotionEvent.ACTION_DOWN, centre - 60, centre - 60);
        touch(rocker, MotionEvent.ACTION_MOVE, centre - 70, centre - 50);
        assertEquals(Arrays.asList("ONAC"), car.texts());
        // The move to the right adds "OND", and the release adds "ONF": one write per change of
        // direction, plus one on release.
        touch(rocker, MotionEvent.ACTION_MOVE, centre + 70, centre + 5);
        touch(rocker, MotionEvent.ACTION_UP, centre + 70, centre + 5);
        assertEquals(Arrays.asList("ONAC", "OND", "ONF"), car.texts());
    }

    @Test
    public void tiltSwapsWithRockerAndWritesFromAccelerometer() throws Exception {
        Car car = new Car().ready();
        SensorManager sensors = car.app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(gyroscope);
        shadowOf(sensors).addSensor(magnetic);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        car.connect(activity);

        // Before tilt mode is switched on, sensor events write nothing and leave the gyroscope
        // text empty.
        tilt(sensors, accelerometer, -3.1f, 0.5f);
        tilt(sensors, gyroscope, 0.25f, -0.5f);
        assertTrue(car.received.isEmpty());
        assertEquals("", text(activity, R.id.gyroscope_text));
        // The yg_img toggle swaps the rocker for the gravity plate and changes its own icon.
        activity.findViewById(R.id.yg_img).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.rocker).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gravitySensingPlate).getVisibility());
        assertEquals(R.drawable.tly_on, drawableId(((ImageView) activity.findViewById(R.id.yg_img)).getDrawable()));

        tilt(sensors, gyroscope, 0.25f, -0.5f);
        tilt(sensors, magnetic, 22f, -40f);
        // The same accelerometer reading arrives twice but yields one "ONA", so a write happens
        // only when the derived command changes; the readings (1.0, 1.5) and (2.5, 2.5) then add
        // "ONF" and "ONBD".
        tilt(sensors, accelerometer, -3.1f, 0.5f);
        tilt(sensors, accelerometer, -3.1f, 0.5f);
        tilt(sensors, accelerometer, 1.0f, 1.5f);
        tilt(sensors, accelerometer, 2.5f, 2.5f);
        assertEquals(Arrays.asList("ONA", "ONF", "ONBD"), car.texts());
        // Readings are expected to be shown with two decimals, and the gyroscope and magnetic
        // readings with their units.
        assertTrue(text(activity, R.id.accelerometer_text).contains("X: 2.50"));
        assertTrue(text(activity, R.id.gyroscope_text).contains("Y: -0.50 rad/s"));
        assertTrue(text(activity, R.id.magnetic_text).contains("X: 22.00 μT"));
        assertTrue(text(activity, R.id.orientation_text).contains("方位角"));

        activity.findViewById(R.id.yg_img).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rocker).getVisibility());
        assertEquals(R.drawable.tly_off, drawableId(((ImageView) activity.findViewById(R.id.yg_img)).getDrawable()));
        // After switching back to the rocker, this accelerometer event still adds exactly one
        // "ONF".
        tilt(sensors, accelerometer, -3.1f, -3f);
        assertEquals(Arrays.asList("ONA", "ONF", "ONBD", "ONF"), car.texts());
    }

    @Test
    public void functionButtonsWriteTheirCommandOnEveryPress() throws Exception {
        Car car = new Car().ready();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        car.connect(activity);
        // Forward appears twice to show that, unlike the rocker, a button writes its command on
        // every press, even a repeated one.
        for (int id : new int[]{R.id.btnForward, R.id.btnForward, R.id.btnBackward, R.id.btnLeft, R.id.btnRight, R.id.btnStop}) {
            activity.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList("ONE", "ONE", "ONF", "ONG", "ONH", "ONI"), car.texts());
    }

    @Test
    public void helpShowsVersionAtItsSizeAndGotItCloses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The help control is found by its content description, not by an id.
        clickDescribed(activity, "帮助");

        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(((TextView) help.findViewById(R.id.tv_version_info)).getText().toString().contains("Version：1"));
        // The help window is expected to be sized to 256 by 423 pixels on Robolectric's default
        // display.
        assertEquals(256, help.getWindow().getAttributes().width);
        assertEquals(423, help.getWindow().getAttributes().height);
        help.findViewById(R.id.btnGotIt).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void screenOptionsApplyOnResume() {
        // These preferences are written before the activity is created, so its first setup already
        // applies them.
        PreferenceManager.getDefaultSharedPreferences(new Car().app).edit()
                .putString("yg_size", "150").putBoolean("yg_left", false).putBoolean("fullScreen", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        assertEquals(150, activity.findViewById(R.id.rocker).getLayoutParams().width);
        // With yg_left false the button panel comes first in the container; with true, below, the
        // rocker view comes first.
        assertEquals(R.id.btn_view, ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0).getId());
        // With fullScreen false, the FULLSCREEN system UI flag is expected to be clear.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("yg_size", "abc").putBoolean("yg_left", true).putBoolean("fullScreen", true).commit();
        controller.pause().resume();
        // A size that is not a number is expected to fall back to 200 and show a format-error
        // toast.
        assertEquals(200, activity.findViewById(R.id.rocker).getLayoutParams().width);
        assertEquals("遥感尺寸设置格式错误", ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.yg_view, ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0).getId());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.home_id);
        drawer.openDrawer(GravityCompat.START);
        Car.frames(activity, 500);

        // The first back press is expected to close the open drawer without finishing the
        // activity; only the second one finishes it.
        activity.onBackPressed();
        Car.frames(activity, 500);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openGalleryPicksAVideoAndTakesTheResult() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // openGallery is expected to start a pick on external video content and to log the
        // returned URI under the "BaseActivity" tag.
        activity.openGallery();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());

        Uri video = Uri.parse("content://media/external/video/media/7");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals("onActivityResult: " + video, ShadowLog.getLogsForTag("BaseActivity").get(0).msg);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getCreatedFromResId gives the resource id a drawable was loaded from, which lets tests
     * compare it with R.drawable ids.
     */
    static int drawableId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Clicks the one view with that content description. */
    static void clickDescribed(Activity activity, String description) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Requiring exactly one match makes a missing or ambiguous description fail the test
        // instead of clicking the wrong view.
        assertEquals(1, views.size());
        views.get(0).performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both the current uptime, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tilt(SensorManager sensors, Sensor sensor, float x, float y) {
        // z is held at 9.8 on every event, so only x and y vary between calls.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{x, y, 9.8f}).build());
    }
}
