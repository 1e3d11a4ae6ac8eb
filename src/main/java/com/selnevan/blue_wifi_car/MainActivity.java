/*
 * Drives a car over Bluetooth LE from one screen: a rocker or phone tilt picks one of nine motion
 * commands, five buttons send fixed commands, and a drawer lists scanned devices to connect to.
 * Command strings come from a CommandSettings built on the default SharedPreferences, and every
 * write goes through ECBLE together with the hexMode flag. The rocker listener and the
 * accelerometer path share sendString, so either writes a command only when it differs from the
 * last one either of them sent. onResume reloads settings, layout and full-screen state and
 * registers the sensors, and onPause unregisters them. Scan results collect in deviceListData, and
 * a self-rescheduling 400 ms refresh copies them into the list the adapter shows.
 */
package com.selnevan.blue_wifi_car;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shy.rockerview.MyRockerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own EasyPermissions callback target and sensor listener, so permission results and
 * sensor events both arrive as methods of this activity.
 */
public class MainActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, SensorEventListener {
    private static final String TAG = "MainActivity";
    /**
     * Last motion command written by the rocker or tilt path. Each path compares against it and
     * skips the write when the new command is the same, so holding one direction sends it once
     * rather than on every event. The onEclick to onIclick handlers neither read nor update it.
     */
    private String sendString = "";


    /**
     * Filled from the sensor callbacks, or set in onCreate to an unsupported message when the
     * matching sensor is absent.
     */
    private TextView accelerometerText;
    private TextView gyroscopeText;
    private TextView magneticText;
    private TextView orientationText;

    /**
     * Looked up once in onCreate and null-checked wherever it is used, because getSystemService
     * may return null.
     */
    private SensorManager sensorManager;
    private Sensor accelerometer;    // 加速度传感器
    private Sensor gyroscope;       // 陀螺仪传感器
    private Sensor magneticField;   // 磁场传感器


    /**
     * Copies of the latest event values. The gyroscope and magnetic copies only refresh while tilt
     * mode is on, so they can still hold readings from an earlier tilt session.
     */
    private float[] accelerometerValues = new float[3];  // 加速度值 [x, y, z]
    private float[] gyroscopeValues = new float[3];      // 角速度值 [x, y, z]
    private float[] magneticValues = new float[3];       // 磁场值 [x, y, z]
    private float[] rotationMatrix = new float[9];       // 旋转矩阵
    private float[] orientationValues = new float[3];    // 方向值 [azimuth, pitch, roll]
    /**
     * Only tly_click changes this. While it is false onSensorChanged returns at once, so tilt
     * commands and sensor texts stop changing.
     */
    private boolean gravitySensingActivated = false;     // 重力感应是否激活

    /**
     * container holds viewYg and viewBtn, and setYGLeft swaps their order. The status text and LED
     * are changed by the connection callback set in bleInit.
     */
    LinearLayout container;
    TextView connect_statu_text;
    TextView connect_statu_led;
    LinearLayout viewBtn;
    FrameLayout viewYg;
    DrawerLayout drawerLayout;
    MyRockerView rockerView;
    /**
     * Shown in place of rockerView while tilt mode is on.
     */
    private LinearLayout gravitySensingPlate;

    /**
     * Rebuilt in onResume, so commands edited in SettingsActivity take effect on return. Only the
     * instance made in onCreate gets initializeDefaults.
     */
    private CommandSettings commandSettings;

    /**
     * Read from the fullScreen preference in onResume and then inverted by toggleFullScreen.
     * Between resumes it therefore holds the opposite of the mode last applied.
     */
    private boolean isFullScreen = true;
    /**
     * Passed with every write and refreshed from CommandSettings on each onResume.
     */
    boolean hexMode = false;


    /**
     * EasyPermissions then reports the outcome through onPermissionsGranted or onPermissionsDenied
     * below, which is why the raw result has to be forwarded here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 关键：将权限结果传递给EasyPermissions处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Both permission callbacks pass the request code and permission list unchanged to ECBLE.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        ECBLE.onPermissionsGranted(MainActivity.this, requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        ECBLE.onPermissionsDenied(requestCode, perms);
    }

    /**
     * The five button handlers write their configured command on every tap, with no repeat check,
     * and leave sendString alone. After a button press, a rocker or tilt command equal to the one
     * stored in sendString is still suppressed.
     */
    public void onEclick(View view) {
        ECBLE.writeBLECharacteristicValue(commandSettings.getECommand(), hexMode);
    }

    public void onFclick(View view) {
        ECBLE.writeBLECharacteristicValue(commandSettings.getFCommand(), hexMode);
    }

    public void onGclick(View view) {
        ECBLE.writeBLECharacteristicValue(commandSettings.getGCommand(), hexMode);
    }

    public void onHclick(View view) {
        ECBLE.writeBLECharacteristicValue(commandSettings.getHCommand(), hexMode);
    }

    public void onIclick(View i_button) {
        ECBLE.writeBLECharacteristicValue(commandSettings.getICommand(), hexMode);

    }

    /**
     * Entering tilt mode writes nothing by itself; the first accelerometer event past the gate
     * picks and sends a command. The rocker and the plate swap visibility, and the icon follows
     * the new state.
     */
    public void tly_click(View view) {
        gravitySensingActivated = !gravitySensingActivated;
        // 获取视图引用
        ImageView ygImage = findViewById(R.id.yg_img);
        if (gravitySensingActivated) {
            rockerView.setVisibility(View.GONE);
            gravitySensingPlate.setVisibility(View.VISIBLE);
            ygImage.setImageResource(R.drawable.tly_on);
        } else {
            rockerView.setVisibility(View.VISIBLE);
            gravitySensingPlate.setVisibility(View.GONE);
            ygImage.setImageResource(R.drawable.tly_off);
            // Leaving tilt mode stops the car; the centred rocker would send the same.
            if (!sendString.equals(commandSettings.getStopCommand())) {
                sendString = commandSettings.getStopCommand();
                ECBLE.writeBLECharacteristicValue(sendString, hexMode);
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensors stay registered while tilt mode is off; this gate is what stops them from
        // sending commands. Gyroscope and magnetic events only update their values and texts; only
        // accelerometer events reach the command logic below.
        if (!gravitySensingActivated) return;
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            System.arraycopy(event.values, 0, gyroscopeValues, 0, 3);
            updateGyroscopeText();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magneticValues, 0, 3);
            updateMagneticText();
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // 更新加速度值
            System.arraycopy(event.values, 0, accelerometerValues, 0, 3);
            updateAccelerometerText();
            logSensorData("加速度传感器", event.values);
            // Runs only on accelerometer events, pairing the new acceleration with whatever
            // magnetic values were stored last.
            calculateOrientation();



            // values[0] picks front (below -2) or back (above 2), and values[1] picks left (below
            // -2) or right (above 2). Readings within ±2 m/s² inclusive count as level. For
            // example x = -3.0, y = 2.5 gives front-right; x = 1.5, y = -2.4 gives left; and x =
            // -2.0, y = 0 gives stop, because -2 is not below -2.
            if (event.values[0] < -2) {
                // 前进
                if (event.values[1] < -2) {
                    //左转
                    Log.d(TAG, "onSensorChanged: 左前");
                    // Every branch uses the same pattern: compare with sendString, store the new
                    // command, then write. A steady tilt therefore sends its command once.
                    if (!sendString.equals(commandSettings.getFrontLeftCommand())) {
                        sendString = commandSettings.getFrontLeftCommand();
                        ECBLE.writeBLECharacteristicValue(sendString, hexMode);
                    }
                } else if (event.values[1] > 2) {
                    Log.d(TAG, "onSensorChanged: 右前");
                    if (!sendString.equals(commandSettings.getFrontRightCommand())) {
                        sendString = commandSettings.getFrontRightCommand();
                        ECBLE.writeBLECharacteristicValue(sendString, hexMode);
                    }
                } else {
                    if (!sendString.equals(commandSettings.getFrontCommand())) {
                        sendString = commandSettings.getFrontCommand();
                        ECBLE.writeBLECharacteristicValue(sendString, hexMode);
                    }
                }
            } else if (event.values[0] > 2) {
                // 后退
                if (event.values[1] < -2) {
                    //左转
                    Log.d(TAG, "onSensorChanged: 左后");
                    if (!sendString.equals(commandSettings.getBackLeftCommand())) {
                        sendString = commandSettings.getBackLeftCommand();
                        ECBLE.writeBLECharacteristicValue(sendString, hexMode);
                    }
                } else if (event.values[1] > 2) {
                    //右转
                    Log.d(TAG, "onSensorChanged: 右后");
                    if (!sendString.equals(commandSettings.getBackRightCommand())) {
                        sendString = commandSettings.getBackRightCommand();
                        ECBLE.writeBLECharacteristicValue(sendString, hexMode);
                    }
                } else {
                    Log.d(TAG, "onSensorChanged: 后退");
                    if (!sendString.equals(commandSettings.getBackCommand())) {
                        sendString = commandSettings.getBackCommand();
                        ECBLE.writeBLECharacteristicValue(sendString, hexMode);
                    }
                }
            } else if (event.values[1] < -2) {
                Log.d(TAG, "onSensorChanged: 左转");
                if (!sendString.equals(commandSettings.getLeftCommand())) {
                    sendString = commandSettings.getLeftCommand();
                    ECBLE.writeBLECharacteristicValue(sendString, hexMode);
                }
            } else if (event.values[1] > 2) {
                Log.d(TAG, "onSensorChanged: 右转");
                if (!sendString.equals(commandSettings.getRightCommand())) {
                    sendString = commandSettings.getRightCommand();
                    ECBLE.writeBLECharacteristicValue(sendString, hexMode);
                }
            } else {
                // With both axes within ±2 the car gets stop, again written only when it changes.
                Log.d(TAG, "onSensorChanged: 停止");
                if (!sendString.equals(commandSettings.getStopCommand())) {
                    sendString = commandSettings.getStopCommand();
                    ECBLE.writeBLECharacteristicValue(sendString, hexMode);
                }
            }
        }
    }
    /**
     * Order matters here: bleInit sets listViewAdapter, and onStart uses it right after onCreate
     * returns. The views are looked up first because the rocker listener and bleInit use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        container=findViewById(R.id.container);
        viewYg=findViewById(R.id.yg_view);
        viewBtn=findViewById(R.id.btn_view);
        connect_statu_text=findViewById(R.id.connect_statu_text);
        connect_statu_led=findViewById(R.id.connect_statu_led);
        drawerLayout=findViewById(R.id.home_id);
        rockerView=findViewById(R.id.rocker);
        gravitySensingPlate=findViewById(R.id.gravitySensingPlate);
// 初始化命令设置

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // initializeDefaults runs only here. onResume builds a fresh CommandSettings from the same
        // preferences without calling it.
        commandSettings = new CommandSettings(sharedPreferences);
        commandSettings.initializeDefaults();
        // The listener maps each reported direction to one command. onStart and onFinish are
        // empty, so only direction callbacks send anything.
        rockerView.setOnShakeListener(MyRockerView.DirectionMode.DIRECTION_8, new MyRockerView.OnShakeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void direction(MyRockerView.Direction direction) {
                switch (direction) {
                    // Centre sends stop, the same command tly_click sends when tilt mode is
                    // switched off.
                    case DIRECTION_CENTER:
                        if (!sendString.equals(commandSettings.getStopCommand())) {
                            sendString = commandSettings.getStopCommand();
                            ECBLE.writeBLECharacteristicValue(sendString,hexMode);
                        }
                        break;
                    case DIRECTION_UP:
                        //前进
                        if (!sendString.equals(commandSettings.getFrontCommand())) {
                            sendString = commandSettings.getFrontCommand();
                            ECBLE.writeBLECharacteristicValue(sendString,hexMode);
                        }
                        break;
                    case DIRECTION_DOWN:
                        //后退
                        if (!sendString.equals(commandSettings.getBackCommand())) {
                            sendString = commandSettings.getBackCommand();
                            ECBLE.writeBLECharacteristicValue(sendString,hexMode);
                        }
                        break;
                    case DIRECTION_LEFT:
                        //左转
                        if (!sendString.equals(commandSettings.getLeftCommand())) {
                            sendString = commandSettings.getLeftCommand();
                            ECBLE.writeBLECharacteristicValue(sendString,hexMode);
                        }
                        break;
                    case DIRECTION_RIGHT:
                        if (!sendString.equals(commandSettings.getRightCommand())) {
                            sendString = commandSettings.getRightCommand();
                            ECBLE.writeBLECharacteristicValue(sendString,hexMode);
                        }
                        break;
                    case DIRECTION_UP_LEFT:
                        if (!sendString.equals(commandSettings.getFrontLeftCommand())) {
                            sendString = commandSettings.getFrontLeftCommand();
                            ECBLE.writeBLECharacteristicValue(sendString,hexMode);
                        }
                        break;
                    case DIRECTION_UP_RIGHT:
                        if (!sendString.equals(commandSettings.getFrontRightCommand())) {
                            sendString = commandSettings.getFrontRightCommand();
                            ECBLE.writeBLECharacteristicValue(sendString,hexMode);
                        }
                        break;
                    case DIRECTION_DOWN_LEFT:
                        if (!sendString.equals(commandSettings.getBackLeftCommand())) {
                            sendString = commandSettings.getBackLeftCommand();
                            ECBLE.writeBLECharacteristicValue(sendString,hexMode);
                        }
                        break;
                    case DIRECTION_DOWN_RIGHT:
                        if (!sendString.equals(commandSettings.getBackRightCommand())) {
                            sendString = commandSettings.getBackRightCommand();
                            ECBLE.writeBLECharacteristicValue(sendString,hexMode);
                        }
                        break;
                    // Any other direction writes nothing and leaves sendString as it was.
                    default:
                }
            }


            @Override
            public void onFinish() {
            }
        });
        bleInit();

        // 初始化文本视图
        accelerometerText = findViewById(R.id.accelerometer_text);
        gyroscopeText = findViewById(R.id.gyroscope_text);
        magneticText = findViewById(R.id.magnetic_text);
        orientationText = findViewById(R.id.orientation_text);

        // 获取传感器管理器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // 初始化传感器
        if (sensorManager != null) {
            // getDefaultSensor returns null when the device lacks that type. The checks below and
            // the registration in onResume rely on those nulls.
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
        // 检查设备是否支持所需传感器
        if (accelerometer == null) {
            // A missing sensor only changes its text here. onResume then skips registering it, and
            // without an accelerometer tilt mode never sends a command.
            Log.e(TAG, "设备不支持加速度传感器");
            accelerometerText.setText("加速度传感器: 不支持");
        }

        if (gyroscope == null) {
            Log.e(TAG, "设备不支持陀螺仪传感器");
            gyroscopeText.setText("陀螺仪传感器: 不支持");
        }

        if (magneticField == null) {
            Log.e(TAG, "设备不支持磁场传感器");
            magneticText.setText("磁场传感器: 不支持");
        }

        Log.i(TAG, "重力感应监测已启动");
    }

    /**
     * Clears both device lists each time the activity becomes visible, so the list starts empty.
     * listViewAdapter has already been set by bleInit in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        deviceListData.clear();
        deviceListDataShow.clear();
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back closes an open device drawer first, and leaves the activity only when the drawer is
     * already shut.
     */
    @Override
    public void onBackPressed() {
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Both views are removed and added back at indexes 0 and 1 with the layout params captured
     * before removal. They keep their sizes and only swap order, and isleft true puts the rocker
     * area first.
     */
    private void setYGLeft(boolean isleft) {
        // 更新FrameLayout的布局参数
        ViewGroup.LayoutParams layoutParams = viewYg.getLayoutParams();
        ViewGroup.LayoutParams btnlayoutParams = viewBtn.getLayoutParams();
        container.removeView(viewYg);
        container.removeView(viewBtn);
        if(isleft){
            container.addView(viewYg, 0, layoutParams);
            container.addView(viewBtn, 1, btnlayoutParams);
        }else{
            container.addView(viewBtn,0,btnlayoutParams);
            container.addView(viewYg, 1, layoutParams);
        }
    }
    /**
     * Rounds dp times density. For example 200 dp at density 2.625 gives 525 px, and 201 dp gives
     * 527.625, rounded to 528.
     */
    private int dpToPx(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }
    /**
     * A value that does not parse as an integer, such as "abc", falls back to 200 dp and shows a
     * toast. The same size sets both width and height, so the rocker stays square.
     */
    private void setRockerSize(String rockerSize) {
        int size;
        try {
            size = Integer.valueOf(rockerSize); // 将String转换为int
        } catch (NumberFormatException e) {
            size = 200;
            Toast.makeText(this, "遥感尺寸设置格式错误", Toast.LENGTH_LONG).show();
        }

        // 更新FrameLayout的布局参数
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rockerView.getLayoutParams();
        // The cast above holds only while rockerView sits directly inside a FrameLayout.
        int newWidth = dpToPx(size);
        int newHeight = dpToPx(size);
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        rockerView.setLayoutParams(layoutParams);
    }
    /**
     * Reapplies every preference-driven setting so changes made in SettingsActivity show on
     * return: rocker size and side, full-screen mode, commands and hexMode. It then registers each
     * sensor that exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // When a key was never saved, the defaults are 200 dp, rocker on the left and full screen
        // on.
        String rockerSize = sharedPreferences.getString("yg_size", "200");
        boolean isLeft = sharedPreferences.getBoolean("yg_left", true);
        setRockerSize(rockerSize);
        setYGLeft(isLeft);
        // 读取全屏设置
        isFullScreen = sharedPreferences.getBoolean("fullScreen", true);
        // toggleFullScreen applies this value and then inverts the field. Reading the preference
        // fresh here keeps each resume from flipping the mode.
        Log.d(TAG, "onCreate isFullScreen: " + isFullScreen);

        // 应用全屏设置
        toggleFullScreen();
        // 读取命令设置
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        commandSettings = new CommandSettings(sharedPreferences);
        // Taken from the fresh settings, so every later write uses the current format.
        hexMode=commandSettings.isHexMode();
        // 注册传感器监听器
        if (sensorManager != null) {
            // Each sensor is registered only if it was found. One listener covers all three, and
            // onSensorChanged tells them apart by type.
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
            if (gyroscope != null) {
                sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_UI);
            }
            if (magneticField != null) {
                sensorManager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_UI);
            }
        }

        Log.i(TAG, "传感器监听已注册");
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // 传感器精度变化回调（通常不处理）
        Log.d(TAG, "传感器精度变化: " + sensor.getName() + ", 精度: " + accuracy);
    }

    /**
     * Formats to two decimals, so 9.80665 becomes 9.81. The gyroscope and magnetic versions below
     * follow the same pattern with their own units.
     */
    private void updateAccelerometerText() {
        String text = String.format("重力遥感:\nX: %.2f m/s²\nY: %.2f m/s²\nZ: %.2f m/s²",
                accelerometerValues[0], accelerometerValues[1], accelerometerValues[2]);
        accelerometerText.setText(text);
    }

    private void updateGyroscopeText() {
        String text = String.format("陀螺仪传感器:\nX: %.2f rad/s\nY: %.2f rad/s\nZ: %.2f rad/s",
                gyroscopeValues[0], gyroscopeValues[1], gyroscopeValues[2]);
        gyroscopeText.setText(text);
    }

    private void updateMagneticText() {
        String text = String.format("磁场传感器:\nX: %.2f μT\nY: %.2f μT\nZ: %.2f μT",
                magneticValues[0], magneticValues[1], magneticValues[2]);
        magneticText.setText(text);
    }

    /**
     * getRotationMatrix returns false when gravity and the magnetic vector cannot define an
     * orientation, as when magneticValues still holds only zeros before any magnetic event; the
     * orientation text then keeps its last value. On success getOrientation fills azimuth, pitch
     * and roll in radians, so 1.5708 rad shows as 90.0°.
     */
    private void calculateOrientation() {
        // 计算旋转矩阵
        boolean success = SensorManager.getRotationMatrix(rotationMatrix, null,
                accelerometerValues, magneticValues);

        if (success) {
            // 计算方向角度
            SensorManager.getOrientation(rotationMatrix, orientationValues);

            // 转换为角度值（弧度转角度）
            float azimuth = (float) Math.toDegrees(orientationValues[0]);  // 方位角（Z轴）
            float pitch = (float) Math.toDegrees(orientationValues[1]);    // 俯仰角（X轴）
            float roll = (float) Math.toDegrees(orientationValues[2]);     // 横滚角（Y轴）

            // 格式化方向文本
            String orientationString = String.format(
                    "方向信息:\n方位角: %.1f°\n俯仰角: %.1f°\n横滚角: %.1f°",
                    azimuth, pitch, roll);
            orientationText.setText(orientationString);

            // 在日志中记录方向值
            Log.d(TAG, String.format("方向 - 方位角: %.1f°, 俯仰角: %.1f°, 横滚角: %.1f°",
                    azimuth, pitch, roll));
        }
    }

    /**
     * The length check stops shorter value arrays from throwing. The log uses four decimals, while
     * the screen uses two.
     */
    private void logSensorData(String sensorType, float[] values) {
        if (values.length >= 3) {
            Log.d(TAG, String.format("%s - X: %.4f, Y: %.4f, Z: %.4f",
                    sensorType, values[0], values[1], values[2]));
        }
    }

    /**
     * unregisterListener(this) drops every sensor this activity registered, so no events arrive
     * until onResume registers them again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        Log.i(TAG, "传感器监听已取消");
    }


    // 全屏切换方法
    private void toggleFullScreen() {
        // Applies the current isFullScreen value. False clears the system UI flags and, on Android
        // 11 and later, lets the decor fit system windows and shows the status and navigation
        // bars. True calls setFullScreen.
        if (!isFullScreen) {
            // 退出全屏
            getWindow().getDecorView().setSystemUiVisibility(0);

            // Android 11+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getWindow().setDecorFitsSystemWindows(true);
                WindowInsetsController insetsController = getWindow().getInsetsController();
                insetsController.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            }
        } else {
            // 进入全屏
            setFullScreen();
        }
        // After this flip the field holds the opposite of the mode just applied.
        isFullScreen = !isFullScreen;

        // 刷新UI
        getWindow().getDecorView().requestLayout();
    }
    /**
     * Builds a CustomAlertDialog from the title, message and confirm callback and shows it at
     * once.
     */
    void showAlert(
            String title, String message, Runnable confirmCallback) {
        CustomAlertDialog dialog = new CustomAlertDialog(this, title, message, confirmCallback);
        dialog.show();
    }

    /**
     * Sets the adapter-state callback before opening the adapter. Both outcomes move to the UI
     * thread because they touch dialogs and views. Success starts discovery; failure shows an
     * alert whose confirm action opens the screen matching the error code.
     */
    void openBluetoothAdapter() {
        ECBLE.onBluetoothAdapterStateChange((available, code, message) -> runOnUiThread(() -> {
                    if (!available) {
                        showAlert("提示", "打开蓝牙失败\n\n错误信息:" + message, () -> runOnUiThread(() -> {
                            // Codes 10001 and 10002 open the system Bluetooth and location
                            // settings. Codes 10003 and 10004 show the app settings dialog asking
                            // for location or Bluetooth permission. Any other code does nothing
                            // more in the confirm action.
                            if (code == 10001) {
                                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                            }
                            if (code == 10002) {
                                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                            if (code == 10003) {
                                AppSettingsDialog appSettingsDialog =
                                        new AppSettingsDialog.Builder(this)
                                                .setTitle("提示")
                                                .setRationale("请打开应用的定位权限")
                                                .build();
                                appSettingsDialog.show();
                            }
                            if (code == 10004) {
                                AppSettingsDialog appSettingsDialog =
                                        new AppSettingsDialog.Builder(this)
                                                .setTitle("提示")
                                                .setRationale("请打开应用的蓝牙权限，允许应用使用蓝牙连接附近的设备")
                                                .build();
                                appSettingsDialog.show();
                            }
                        }));
                    } else {
                        Log.e("openBluetoothAdapter", "ok");
                        startBluetoothDevicesDiscovery();
                    }
                })
        );
        ECBLE.openBluetoothAdapter(this);
    }

    /**
     * Found devices are merged into deviceListData on the UI thread. A known id gets its rssi and
     * name refreshed; a new one is added only if its name passes the filter. listRefresh later
     * copies the list to the screen.
     */
    void startBluetoothDevicesDiscovery() {
        ECBLE.onBluetoothDeviceFound((deviceid, deviceName, deviceMac, deviceRssi) -> {
            runOnUiThread(() -> {
                for (int i = 0; i < deviceListData.size(); i++) {
                    if (deviceListData.get(i).id.equals(deviceid)) {
                        deviceListData.get(i).rssi = deviceRssi;
                        deviceListData.get(i).name = deviceName;
                        // This return leaves only the runnable. It ends the search once the id
                        // matches, so no duplicate entry is added.
                        return;
                    }
                }
                // Keeps only names of exactly 11 characters that start with the five-character
                // prefix, so a 12-character name is dropped even when it has the prefix. Devices
                // already listed skip this check when their name is updated.
                if(deviceName.length()==11 && deviceName.substring(0,5).equals("56DZ_")){
                    deviceListData.add(new DeviceInfo(deviceid, deviceName, deviceMac, deviceRssi));
                }

            });
        });
        ECBLE.startBluetoothDevicesDiscovery(this);
    }

    /**
     * Holder for one scan result. name and rssi are overwritten in place when the same id is seen
     * again, and id is what createBLEConnection receives.
     */
    static class DeviceInfo {
        String id;
        String name;
        String mac;
        int rssi;

        DeviceInfo(String txtId, String txtName, String txtMac, int intRssi) {
            id = txtId;
            name = txtName;
            mac = txtMac;
            rssi = intRssi;
        }
    }

    /**
     * deviceListData is the working list the scan callback fills. deviceListDataShow holds copies
     * and is the list bound to the adapter. Both are changed only on the main thread.
     */
    List<DeviceInfo> deviceListData=new ArrayList<>();
    List<DeviceInfo> deviceListDataShow=new ArrayList<>();

    /**
     * Set in bleInit. onStart, pull-to-refresh and listRefresh all call notifyDataSetChanged on
     * it, so they depend on bleInit having run.
     */
    Adapter listViewAdapter = null;

    /**
     * Besides the device list, this styles the window: the root view is padded by the system bar
     * insets, and the bar colours and status icon appearance are set.
     */
    void bleInit() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.home_id), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        getWindow().setStatusBarColor(0xFF01A4EF);

        WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(getWindow().getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.setAppearanceLightStatusBars(false);
        }

        getWindow().setNavigationBarColor(0xFFFFFFFF); // 导航栏背景色为白色

// Android 10及以上取消导航栏对比度遮罩
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }

        SwipeRefreshLayout swipelayout = findViewById(R.id.swipe_layout);
        swipelayout.setColorSchemeColors(0x01A4EF);
        // Pull-to-refresh empties both lists at once. After 1000 ms it stops the spinner and
        // reopens the adapter, which restarts discovery if Bluetooth is available.
        swipelayout.setOnRefreshListener(() -> {
            deviceListData.clear();
            deviceListDataShow.clear();
            listViewAdapter.notifyDataSetChanged();
            new Handler().postDelayed(() -> {
                swipelayout.setRefreshing(false);
                openBluetoothAdapter();
            }, 1000);
        });

        ListView devList = findViewById(R.id.list_view);

        // The adapter wraps deviceListDataShow itself, so rows change by editing that list and
        // calling notifyDataSetChanged.
        listViewAdapter = new Adapter(this, R.layout.list_item, deviceListDataShow);
        devList.setAdapter(listViewAdapter);
        // Tapping a row shows a progress dialog, sets the connection-state callback, then connects
        // with the tapped copy's id. The callback hides the dialog; on connect it closes the
        // drawer and turns the status green, and on disconnect it shows an alert and turns it red.
        devList.setOnItemClickListener((adapterView, view, i, l) -> {
            showConnectDialog(this,"连接中...");
            DeviceInfo deviceInfo = (DeviceInfo) devList.getItemAtPosition(i);
            ECBLE.onBLEConnectionStateChange((connected, reCode, reMessage) -> {
                runOnUiThread(() -> {
                    hideConnectDialog();
                    if (connected) {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        showToast("连接成功！");
                        connect_statu_text.setText("已连接");
                        connect_statu_led.setBackgroundResource(R.drawable.circle_button_green);
                    } else {
                        showAlert("提示", "已断开连接", () -> {});
                        connect_statu_text.setText("未连接");
                        connect_statu_led.setBackgroundResource(R.drawable.circle_button_red);
                    }
                });
            });
            ECBLE.createBLEConnection(this, deviceInfo.id);
        });
        // Starts the 400 ms refresh loop once, from onCreate.
        listRefresh();
    }

    void listRefresh() {
        // This reschedules itself every 400 ms after the first call from bleInit, until the
        // activity is destroyed. Each pass rebuilds deviceListDataShow from copies of
        // deviceListData. The adapter is bound only to the show list, so scan results appear at
        // most 400 ms after they arrive.
        new Handler().postDelayed(() -> {
            if (isDestroyed()) return;
            deviceListDataShow.clear();
            for (int i = 0; i < deviceListData.size(); i++) {
                // The loop adds copies, not shared references, so the shown rows stay fixed
                // between passes even while the scan callback edits name and rssi.
                deviceListDataShow.add(new DeviceInfo(deviceListData.get(i).id, deviceListData.get(i).name, deviceListData.get(i).mac, deviceListData.get(i).rssi));
            }
            listViewAdapter.notifyDataSetChanged();
            listRefresh();
        }, 400);
    }

    /**
     * Renders one device row: a Bluetooth icon, the name, the numeric RSSI and a signal image
     * picked by threshold. A fresh row is inflated on every getView call instead of reusing
     * convertView.
     */
    static class Adapter extends ArrayAdapter<DeviceInfo> {
        private final int myResource;

        public Adapter(@NonNull Context context, int textViewResourceId, @NonNull List<DeviceInfo> objects
        ) {
            super(context, textViewResourceId, objects);
            myResource = textViewResourceId;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            DeviceInfo deviceInfo = getItem(position);

            String name = "";
            int rssi = 0;

            // A null item leaves the name empty and rssi at 0, which picks the first image below
            // because 0 ≥ -41.
            if (deviceInfo != null) {
                name = deviceInfo.name;
                rssi = deviceInfo.rssi;

            }
            View newView = LayoutInflater.from(getContext()).inflate(myResource, parent, false);

            ImageView iv_type = newView.findViewById(R.id.iv_type);
            iv_type.setImageResource(R.drawable.bluetooth);

            TextView tv_name = newView.findViewById(R.id.tv_name);
            tv_name.setText(name);

            TextView tv_rssi = newView.findViewById(R.id.tv_rssi);
            tv_rssi.setText(String.format("%d", rssi));

            ImageView iv_rssi = newView.findViewById(R.id.iv_rssi);

            // Thresholds are checked top-down, so each rssi takes the first range it meets. -40
            // takes the first image, -60 fails -41 and -55 and takes the third, and -80 falls
            // through to the last.
            if (rssi >= -41) {
                iv_rssi.setImageResource(R.drawable.s5);
            } else if (rssi >= -55) {
                iv_rssi.setImageResource(R.drawable.s4);
            } else if (rssi >= -65) {
                iv_rssi.setImageResource(R.drawable.s3);
            } else if (rssi >= -75) {
                iv_rssi.setImageResource(R.drawable.s2);
            } else {
                iv_rssi.setImageResource(R.drawable.s1);
            }
            return newView;
        }
    }

    /**
     * The LAYOUT_* flags lay content out as if the bars were gone, so bars shown briefly by a
     * swipe do not resize it. On Android 9 and later the window also extends into the short-edge
     * cutout.
     */
    private void setFullScreen() {
        // 粘性沉浸模式：隐藏状态栏和导航栏
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        getWindow().getDecorView().setSystemUiVisibility(flags);

        // 确保布局延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Opens a bottom sheet of connection types. The array has only one entry, and choosing it
     * dismisses the sheet and opens the device drawer.
     */
    public void select_connect(View view) {
        // 创建BottomSheetDialog
        BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this);

        View bottomSheetView = LayoutInflater.from(MainActivity.this).inflate(R.layout.bottom_sheet_layout, null);
        dialog.setContentView(bottomSheetView);

        // 设置BottomSheet的布局行为
        ListView listView = bottomSheetView.findViewById(R.id.list_view);
        // 设置数据到ListView
        String[] items = {"蓝牙"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this,
                android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        // 设置ListView的点击监听器
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            String selectedItem = (String) parent.getItemAtPosition(position);
            Log.d(TAG, "Selected: " + selectedItem);
            dialog.dismiss(); // 选择后关闭弹窗
            switch (selectedItem) {
                case "蓝牙":
                    drawerLayout.openDrawer(GravityCompat.START);
                    break;
                default:
                    break;
            }
        });

        // 设置监听器强制展开
        dialog.setOnShowListener(dialogInterface -> {
            // The sheet is forced open when shown and told to skip the collapsed state, so
            // dragging it down hides it instead of leaving it half open. If this path throws, a
            // declared field named behavior is read by reflection as a fallback, and a failure
            // there is only printed.
            try {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
                FrameLayout bottomSheet = bottomSheetDialog
                        .findViewById(com.google.android.material.R.id.design_bottom_sheet);

                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setSkipCollapsed(true);
                }
            } catch (Exception e) {
                try {
                    // 使用反射获取behavior
                    Field field = dialogInterface.getClass().getDeclaredField("behavior");
                    field.setAccessible(true);
                    BottomSheetBehavior behavior = (BottomSheetBehavior) field.get(dialogInterface);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } catch (NoSuchFieldException | IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // 显示BottomSheetDialog
        dialog.show();
    }
    /**
     * 显示帮助对话框
     */
    private void showHelpDialog() {
        // 创建 Dialog 实例
        Dialog dialog = new Dialog(this);

        // 加载自定义布局
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_help, null);
        dialog.setContentView(dialogView);

        // 设置对话框宽度为屏幕的80%
        Window window = dialog.getWindow();
        if (window != null) {
            // Sizes are 80% of screen width and 90% of screen height, truncated. A 1080 × 2400 px
            // screen gives 864 × 2160 px.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.9);
            window.setLayout(width, height);
            // 设置背景透明（可选，根据你的样式）
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // 初始化按钮点击事件
        Button btnGotIt = dialogView.findViewById(R.id.btnGotIt);
        btnGotIt.setOnClickListener(v -> {
            // 关闭对话框
            dialog.dismiss();
        });

        // 设置版本信息（可选）
        TextView tvVersion = dialogView.findViewById(R.id.tv_version_info);
        if (tvVersion != null) {
            tvVersion.setText("···星河科技···\nVersion：1");
        }

        // 显示对话框
        dialog.show();
    }

    /**
     * 帮助图标点击事件
     */
    public void help_clicked(View view) {
        showHelpDialog();
    }

    /**
     * 设置图标点击事件
     */
    public void setting_clicked(View view) {
        // On return from SettingsActivity, onResume reloads every setting, which is how edits made
        // there reach this screen.
        Intent homeIntent = new Intent().setClass(this,SettingsActivity.class);
        startActivities(new Intent[]{homeIntent});
    }

}
