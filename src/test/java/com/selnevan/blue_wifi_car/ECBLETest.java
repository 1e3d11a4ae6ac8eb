/*
 * These tests drive MainActivity through its real controls while Car plays the device through
 * Robolectric's Bluetooth shadows, so each one checks ECBLE as the app uses it. They cover the
 * scan list and its RSSI updates, connecting, disconnecting and failing, the bytes written in text
 * and hex mode, the alerts when Bluetooth or location is off, and the permission request with its
 * answers. Each test builds a fresh Car and activity, and time advances only through Car.frames or
 * explicit looper idling.
 */
package com.selnevan.blue_wifi_car;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** ECBLE as MainActivity joins it; the test plays the car. */
@RunWith(RobolectricTestRunner.class)
public class ECBLETest {

    @Test
    public void pullToRefreshListsOnlyCarsAndUpdatesThem() throws Exception {
        // ready grants the permissions and turns Bluetooth and location on, so a pull-to-refresh
        // reaches the scan instead of an alert.
        Car car = new Car().ready();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Car.pullToRefresh(activity);
        car.advertise(activity, Car.ADDRESS, Car.NAME, -60);
        // This second device differs from the car in both name and address, and the count of 1
        // below shows that it is left out of the list.
        car.advertise(activity, "66:77:88:99:AA:BB", "OTHER", -50);

        ListView list = activity.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Car.NAME, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("-60", ((TextView) row.findViewById(R.id.tv_rssi)).getText().toString());
        // At -60 the row is expected to show the s3 signal image, and at -40 it is expected to
        // show s5.
        assertEquals(R.drawable.s3, MainActivityTest.drawableId(((ImageView) row.findViewById(R.id.iv_rssi)).getDrawable()));

        // A new advertisement from the same address updates the existing row instead of adding a
        // second one.
        car.advertise(activity, Car.ADDRESS, Car.NAME, -40);
        assertEquals(1, list.getAdapter().getCount());
        row = list.getAdapter().getView(0, null, list);
        assertEquals("-40", ((TextView) row.findViewById(R.id.tv_rssi)).getText().toString());
        assertEquals(R.drawable.s5, MainActivityTest.drawableId(((ImageView) row.findViewById(R.id.iv_rssi)).getDrawable()));

        controller.pause().stop().destroy();
        // After the activity is destroyed and a second has passed, an empty main-looper queue
        // shows that the activity left no repeating task scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void connectingShowsConnectedAndADisconnectAlerts() throws Exception {
        Car car = new Car().ready();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((DrawerLayout) activity.findViewById(R.id.home_id)).openDrawer(GravityCompat.START);
        car.connect(activity);

        assertEquals("已连接", MainActivityTest.text(activity, R.id.connect_statu_text));
        assertEquals(R.drawable.circle_button_green, MainActivityTest.drawableId(activity.findViewById(R.id.connect_statu_led).getBackground()));
        assertEquals("连接成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.home_id)).isDrawerOpen(GravityCompat.START));

        // A disconnect with GATT_SUCCESS takes ECBLE's else branch, which closes the client and
        // reports false with code 0.
        car.disconnect(activity);
        assertEquals("已断开连接", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        assertEquals("未连接", MainActivityTest.text(activity, R.id.connect_statu_text));
        assertEquals(R.drawable.circle_button_red, MainActivityTest.drawableId(activity.findViewById(R.id.connect_statu_led).getBackground()));
        // Once the GATT fields are cleared, writeBLECharacteristicValue returns early, so a button
        // press reaches nothing.
        activity.findViewById(R.id.btnForward).performClick();
        assertTrue(car.received.isEmpty());
    }

    @Test
    public void aFailedConnectionReportsDisconnected() throws Exception {
        Car car = new Car().ready();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        car.tap(activity);
        // GATT_FAILURE paired with STATE_CONNECTED still fails ECBLE's status check, so no service
        // discovery runs and the app shows an alert.
        car.accept(BluetoothGatt.GATT_FAILURE);
        Car.frames(activity, 100);

        assertEquals("未连接", MainActivityTest.text(activity, R.id.connect_statu_text));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.btnForward).performClick();
        assertTrue(car.received.isEmpty());
    }

    @Test
    public void commandsReachTheCarAsTextOrAsHexBytes() throws Exception {
        Car car = new Car().ready();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        car.connect(activity);
        activity.findViewById(R.id.btnForward).performClick();
        assertEquals("ONE", car.texts().get(0));

        // The preferences are written directly, and pausing then resuming the activity is how the
        // test makes it read them again.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("global_hex_mode", true).putString("E_hex_command", "0A 0B").commit();
        controller.pause().resume();
        activity.findViewById(R.id.btnForward).performClick();
        activity.findViewById(R.id.btnBackward).performClick();
        // Index 0 holds the earlier "ONE"; the hex command "0A 0B" arrives as two bytes through
        // hexToBytes.
        assertArrayEquals(new byte[]{0x0A, 0x0B}, car.received.get(1));
        // The backward press, whose hex command this test does not set, is expected to arrive as
        // the single byte 0x0A.
        assertArrayEquals(new byte[]{0x0A}, car.received.get(2));
    }

    @Test
    public void adapterOrLocationOffAlertsAndOpensItsSettings() throws Exception {
        Car car = new Car().ready();
        // With the adapter off, openBluetoothAdapter stops at code 10001, and the alert's button
        // is expected to open Bluetooth settings.
        shadowOf(car.adapter).setEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Car.pullToRefresh(activity);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, confirmAlert(activity).getAction());

        shadowOf(car.adapter).setEnabled(true);
        // With the adapter on but location off, the check reaches code 10002, and the alert leads
        // to location settings instead.
        shadowOf(car.app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        Car.pullToRefresh(activity);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, confirmAlert(activity).getAction());
    }

    @Test
    public void permissionsAreAskedForAndAnswered() throws Exception {
        // This Car skips ready, so no permissions are held and the refresh sends a permission
        // request instead of scanning.
        Car car = new Car();
        shadowOf(car.adapter).setEnabled(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Car.pullToRefresh(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int denied = PackageManager.PERMISSION_DENIED;
        int granted = PackageManager.PERMISSION_GRANTED;

        // Scan refused with location granted leaves only Bluetooth in the refused list, which
        // gives code 10004; the reverse case below gives 10003.
        assertRefusalLeadsToAppSettings(activity, request.requestCode, new int[]{denied, granted}, "蓝牙权限");
        assertRefusalLeadsToAppSettings(activity, request.requestCode, new int[]{granted, denied}, "定位权限");

        car.ready();
        // Once every permission is reported granted, the full check in openBluetoothAdapter runs
        // again and this time reaches the scan.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted, granted, granted});
        Car.frames(activity, 100);
        assertEquals(1, shadowOf(car.adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    /** Answers Bluetooth scan and location as given: the alert names the refused one and leads to app settings. */
    private static void assertRefusalLeadsToAppSettings(MainActivity activity, int requestCode, int[] results,
                                                        String refused) {
        // Only two of the requested permissions are answered here, which is enough to put one of
        // them in the refused list.
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION}, results);
        Car.frames(activity, 100);
        assertTrue(alertText().contains(refused));
        // The alert's button is expected to open the app-settings screen of the EasyPermissions
        // library.
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity",
                confirmAlert(activity).getComponent().getClassName());
    }

    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }

    /** Presses the button of the alert on show; returns what that started. */
    private static Intent confirmAlert(MainActivity activity) {
        Dialog alert = ShadowDialog.getLatestDialog();
        // Every failure alert checked through this helper is expected to begin with the same
        // prefix.
        assertTrue(alert.isShowing() && alertText().startsWith("打开蓝牙失败"));
        alert.findViewById(R.id.dialog_button).performClick();
        Car.frames(activity, 100);
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // press started.
        return shadowOf(activity).getNextStartedActivity();
    }
}
