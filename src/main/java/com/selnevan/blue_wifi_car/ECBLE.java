/*
 * Bluetooth LE support for the car app is built from static state shared by every caller.
 * openBluetoothAdapter checks permissions, the adapter and location, and reports through the
 * adapter-state callback. startBluetoothDevicesDiscovery passes every scan result to the
 * device-found callback. createBLEConnection connects, then the GATT callback discovers services,
 * keeps the first writable characteristic and reports through the connection-state callback.
 * writeBLECharacteristicValue sends bytes only after that connection is ready, and a disconnect or
 * failure clears the shared GATT fields again.
 */
package com.selnevan.blue_wifi_car;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.location.LocationManagerCompat;

import java.nio.charset.StandardCharsets;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The app's Bluetooth LE layer: the checks before a scan, the scan, one GATT connection and writes to
 * the first writable characteristic of that car. Its callbacks may come on Bluetooth threads.
 * Error codes: 10001 Bluetooth off, 10002 location off, 10003 location permission refused, 10004
 * Bluetooth permission refused.
 */
public class ECBLE {
    interface BluetoothAdapterStateCallback {
        void callback(boolean available, int code, String message);
    }

    interface BluetoothDeviceFoundCallback {
        void callback(String id, String name, String mac, int rssi);
    }

    interface BLEConnectionStateCallback {
        void callback(boolean connected, int code, String message);
    }

    /**
     * Tags this class's permission request so that its result can be told apart from other
     * requests the activity makes.
     */
    private static final int PERMISSION_REQUEST_CODE = 10000;

    /**
     * The three callbacks start as no-op lambdas, so events that arrive before a listener
     * registers go nowhere and no call site needs a null check.
     */
    private static BluetoothAdapterStateCallback bluetoothAdapterStateCallback = (available, code, message) -> {
    };
    private static BluetoothDeviceFoundCallback bluetoothDeviceFoundCallback = (id, name, mac, rssi) -> {
    };
    private static BLEConnectionStateCallback bleConnectionStateCallback = (connected, code, message) -> {
    };
    /**
     * bluetoothGatt is set by createBLEConnection and writeCharacteristic by onServicesDiscovered;
     * closeBLEConnection clears both, so a non-null writeCharacteristic means the link is ready
     * for writes.
     */
    private static BluetoothGatt bluetoothGatt;
    private static BluetoothGattCharacteristic writeCharacteristic;

    /**
     * A single static instance is used for both startScan and stopScan, which is what lets the
     * stopScan call in startBluetoothDevicesDiscovery find and end the earlier scan.
     */
    private static final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            // The address fills both id and mac, and a null name becomes "" so listeners need no
            // null check; every advertisement is passed on, including repeats from the same
            // device.
            bluetoothDeviceFoundCallback.callback(device.getAddress(), name == null ? "" : name,
                    device.getAddress(), result.getRssi());
        }
    };

    private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a successful change to connected goes on to service discovery; the link is
            // reported as connected later, in onServicesDiscovered, once a writable characteristic
            // is found.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else {
                // Every other status and state pair ends here, whether it is a failed attempt
                // (GATT_FAILURE even with STATE_CONNECTED) or a normal drop. The client is closed
                // and the raw status is reported as the code, for example 0 for a clean
                // disconnect.
                closeBLEConnection();
                bleConnectionStateCallback.callback(false, status, "连接断开");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Services and characteristics are searched in the order the device lists them. The
            // first one that allows either write kind wins; for example, a notify-only
            // characteristic followed by a writable one selects the second.
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeCharacteristic = characteristic;
                        bleConnectionStateCallback.callback(true, 0, "");
                        return;
                    }
                }
            }
            // If no characteristic can be written, the client is disconnected and closed, and the
            // discovery status is reported as a failure.
            gatt.disconnect();
            closeBLEConnection();
            bleConnectionStateCallback.callback(false, status, "未找到可写入的特征值");
        }
    };

    private static BluetoothAdapter adapter(Context context) {
        // getAdapter returns null when the device has no Bluetooth; openBluetoothAdapter checks
        // for that case.
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static String[] requiredPermissions() {
        // From Android 12 onward, scanning and connecting need their own runtime permissions, and
        // fine location is requested with them. Before Android 12, fine location is the only one
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    static void onBluetoothAdapterStateChange(BluetoothAdapterStateCallback callback) {
        bluetoothAdapterStateCallback = callback;
    }

    /**
     * Asks for the missing permissions (the answer comes back through onPermissionsGranted or
     * onPermissionsDenied), else reports whether Bluetooth and location are on.
     */
    static void openBluetoothAdapter(Activity activity) {
        String[] permissions = requiredPermissions();
        // If any permission is missing, the request is sent and the method returns. The outcome
        // arrives later through onPermissionsGranted or onPermissionsDenied, and no adapter-state
        // callback fires now.
        if (!EasyPermissions.hasPermissions(activity, permissions)) {
            EasyPermissions.requestPermissions(activity, "搜索和连接小车需要蓝牙和定位权限",
                    PERMISSION_REQUEST_CODE, permissions);
            return;
        }
        BluetoothAdapter bluetoothAdapter = adapter(activity);
        // The checks run in order: permissions, then the adapter, then location. The first one
        // that fails reports its code and stops, so with both Bluetooth and location off only
        // 10001 is reported.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            bluetoothAdapterStateCallback.callback(false, 10001, "蓝牙未打开");
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // LocationManagerCompat answers this on API levels that lack
        // LocationManager.isLocationEnabled.
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            bluetoothAdapterStateCallback.callback(false, 10002, "定位未打开");
            return;
        }
        bluetoothAdapterStateCallback.callback(true, 0, "");
    }

    static void onPermissionsGranted(Activity activity, int requestCode, List<String> perms) {
        // The whole set is checked again because this callback can fire when only part of the
        // request was granted. The check restarts only when every permission is held.
        if (EasyPermissions.hasPermissions(activity, requiredPermissions())) {
            openBluetoothAdapter(activity);
        }
    }

    static void onPermissionsDenied(int requestCode, List<String> perms) {
        // If location is among the refused permissions, it decides the code, so a refusal of both
        // location and Bluetooth reports 10003.
        if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            bluetoothAdapterStateCallback.callback(false, 10003, "定位权限被拒绝");
        } else {
            bluetoothAdapterStateCallback.callback(false, 10004, "蓝牙权限被拒绝");
        }
    }

    static void onBluetoothDeviceFound(BluetoothDeviceFoundCallback callback) {
        bluetoothDeviceFoundCallback = callback;
    }

    /** Starts a BLE scan; one already running is stopped first, so a refresh starts over. */
    static void startBluetoothDevicesDiscovery(Context context) {
        BluetoothLeScanner scanner = adapter(context).getBluetoothLeScanner();
        // Stopping first keeps the same callback from being registered twice; a test expects
        // exactly one registered scan callback after a grant.
        scanner.stopScan(scanCallback);
        scanner.startScan(scanCallback);
    }

    static void onBLEConnectionStateChange(BLEConnectionStateCallback callback) {
        bleConnectionStateCallback = callback;
    }

    /** Connects to the car with that address, dropping any earlier connection. */
    static void createBLEConnection(Context context, String id) {
        // The earlier client is closed before the field is overwritten, so it is not left open
        // without a reference.
        closeBLEConnection();
        BluetoothDevice device = adapter(context).getRemoteDevice(id);
        // autoConnect false makes a direct attempt, and TRANSPORT_LE forces LE on dual-mode
        // devices; the result arrives later in gattCallback.
        bluetoothGatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    private static void closeBLEConnection() {
        if (bluetoothGatt != null) {
            // close releases the client, and clearing both fields makes
            // writeBLECharacteristicValue return without writing until a new connection finds a
            // characteristic.
            bluetoothGatt.close();
        }
        bluetoothGatt = null;
        writeCharacteristic = null;
    }

    /** Writes the text's bytes, or with isHex the text read as hex ("0A 0B" gives 0x0A 0x0B). */
    static void writeBLECharacteristicValue(String data, boolean isHex) {
        // Each field is read once into a local, so the null check and the write use the same
        // objects even if a Bluetooth callback clears the fields in between.
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattCharacteristic characteristic = writeCharacteristic;
        if (gatt == null || characteristic == null) {
            return;
        }
        // Text is sent as UTF-8, so "ONE" becomes the three bytes 0x4F 0x4E 0x45.
        byte[] bytes = isHex ? hexToBytes(data) : data.getBytes(StandardCharsets.UTF_8);
        // Write-without-response is used when the characteristic supports it; otherwise the
        // default acknowledged write is used.
        int writeType = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        // API 33 added an overload that takes the value and write type directly. Older levels set
        // both on the shared characteristic object before the write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeCharacteristic(characteristic, bytes, writeType);
        } else {
            characteristic.setWriteType(writeType);
            characteristic.setValue(bytes);
            gatt.writeCharacteristic(characteristic);
        }
    }

    /** Two hex digits a byte, white space left out. */
    private static byte[] hexToBytes(String hex) {
        // Whitespace is removed first, so "0A 0B" becomes "0A0B": 4 digits, which give 2 bytes.
        String digits = hex.replaceAll("\\s", "");
        // Odd lengths round up and the last lone digit becomes its own byte: "ABC" gives 0xAB,
        // 0x0C. Empty input gives an empty array, and a non-hex digit makes Integer.parseInt throw
        // NumberFormatException.
        byte[] bytes = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, Math.min(2 * i + 2, digits.length())), 16);
        }
        return bytes;
    }
}
