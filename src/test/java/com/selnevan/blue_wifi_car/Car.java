package com.selnevan.blue_wifi_car;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the car through Robolectric's Bluetooth shadows, and the host's frames, for tests that go
 * through MainActivity as the app joins it.
 */
class Car {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String NAME = "56DZ_123456";

    final Application app = RuntimeEnvironment.getApplication();
    final BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
    /** What the car's characteristic received, one entry a write. */
    final List<byte[]> received = new ArrayList<>();

    /** The app holds its permissions, Bluetooth and location are on. */
    Car ready() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        return this;
    }

    List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (byte[] bytes : received) {
            texts.add(new String(bytes, StandardCharsets.UTF_8));
        }
        return texts;
    }

    /** Lets time pass, drawing each frame as a device does (Robolectric draws none itself). */
    static void frames(Activity activity, int millis) {
        for (int time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    /** The end of a pull in the drawer: SwipeRefreshLayout calls the listener MainActivity set. */
    static void pullToRefresh(MainActivity activity) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_layout))).onRefresh();
        frames(activity, 1100);
    }

    /** Every running scan finds the device; the list shows it within 400 ms. */
    void advertise(Activity activity, String address, String name, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(new byte[0]), rssi, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        frames(activity, 500);
    }

    /** Scans and taps the car's row, which connects to it. */
    void tap(MainActivity activity) throws ReflectiveOperationException {
        pullToRefresh(activity);
        advertise(activity, ADDRESS, NAME, -60);
        ListView list = activity.findViewById(R.id.list_view);
        list.performItemClick(null, 0, 0);
    }

    /** Taps the car's row and accepts the connection. */
    void connect(MainActivity activity) throws ReflectiveOperationException {
        tap(activity);
        accept(BluetoothGatt.GATT_SUCCESS);
        frames(activity, 500);
    }

    /** Answers the app's connection with a service holding one writable characteristic. */
    void accept(int status) {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        BluetoothGattCallback appCallback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received.add(shadowOf(gatt).getLatestWrittenBytes());
            }
        });
        shadowOf(device).simulateGattConnectionChange(status, BluetoothProfile.STATE_CONNECTED);
    }

    void disconnect(Activity activity) {
        shadowOf(adapter.getRemoteDevice(ADDRESS)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        frames(activity, 100);
    }
}
