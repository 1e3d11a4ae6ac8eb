/*
 * Stores the car's control commands in SharedPreferences. Each action has a hex form under
 * "<action>_hex_command" and a string form under "<action>_string_command", and a boolean
 * global_hex_mode picks which form getCommand returns. initializeDefaults fills in only the keys
 * that are missing, so edited commands are kept, while resetToDefaults wipes the stored values and
 * rewrites every default. All writes go through one Editor created in the constructor, and each
 * public writer ends with apply, so reads see the change at once while the disk write happens
 * later. Reads of keys that are absent return the empty string, so initializeDefaults should run
 * before the commands are used.
 */
package com.selnevan.blue_wifi_car;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class CommandSettings {
    private SharedPreferences sharedPreferences;
    /**
     * A single editor is shared by every write, so puts queued by setDefaultIfNotExists wait in it
     * until initializeDefaults applies them together.
     */
    private SharedPreferences.Editor editor;

    public CommandSettings(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
        // edit() is called once here, not for each write; every later put lands in this same
        // editor.
        this.editor = sharedPreferences.edit();
    }

    /**
     * Queues a default for each of the 14 actions, in both forms, plus the mode flag, and then
     * applies them in one batch. Keys that already exist are skipped, so running this on every
     * start does not overwrite values the user has saved.
     */
    public void initializeDefaults() {
        // 初始化停止指令的十六进制和字符串指令
        setDefaultIfNotExists("stop_hex_command", "00");
        setDefaultIfNotExists("stop_string_command", "ONF");

        // 初始化前进指令的十六进制和字符串指令
        setDefaultIfNotExists("front_hex_command", "01");
        setDefaultIfNotExists("front_string_command", "ONA");

        // 初始化后退指令的十六进制和字符串指令
        setDefaultIfNotExists("back_hex_command", "02");
        setDefaultIfNotExists("back_string_command", "ONB");

        // 初始化向左转指令的十六进制和字符串指令
        setDefaultIfNotExists("left_hex_command", "03");
        setDefaultIfNotExists("left_string_command", "ONC");

        // 初始化向右转指令的十六进制和字符串指令
        setDefaultIfNotExists("right_hex_command", "04");
        setDefaultIfNotExists("right_string_command", "OND");

        // 初始化左前指令的十六进制和字符串指令
        setDefaultIfNotExists("front_left_hex_command", "05");
        setDefaultIfNotExists("front_left_string_command", "ONAC");

        // 初始化右前指令的十六进制和字符串指令
        setDefaultIfNotExists("front_right_hex_command", "06");
        setDefaultIfNotExists("front_right_string_command", "ONAD");

        // 初始化左后指令的十六进制和字符串指令
        setDefaultIfNotExists("back_left_hex_command", "07");
        setDefaultIfNotExists("back_left_string_command", "ONBC");

        // 初始化右后指令的十六进制和字符串指令
        setDefaultIfNotExists("back_right_hex_command", "08");
        setDefaultIfNotExists("back_right_string_command", "ONBD");

        // 初始化E指令的十六进制和字符串指令
        setDefaultIfNotExists("E_hex_command", "09");
        setDefaultIfNotExists("E_string_command", "ONE");

        // 初始化F指令的十六进制和字符串指令
        setDefaultIfNotExists("F_hex_command", "0A");
        setDefaultIfNotExists("F_string_command", "ONF");

        // 初始化G指令的十六进制和字符串指令
        setDefaultIfNotExists("G_hex_command", "0B");
        setDefaultIfNotExists("G_string_command", "ONG");

        // 初始化H指令的十六进制和字符串指令
        setDefaultIfNotExists("H_hex_command", "0C");
        setDefaultIfNotExists("H_string_command", "ONH");

        // 初始化I指令的十六进制和字符串指令
        setDefaultIfNotExists("I_hex_command", "0D");
        setDefaultIfNotExists("I_string_command", "ONI");

        // 初始化全局模式（十六进制或字符串）
        setDefaultIfNotExists("global_hex_mode", false);

        // 应用所有更改
        editor.apply();
    }

    /**
     * In one apply, SharedPreferences carries out clear() before the puts, whatever the call
     * order. Any other key stored in the same preferences file is therefore removed, and only the
     * 29 keys written below remain.
     */
    public void resetToDefaults() {
        // 清除所有现有的键值对
        editor.clear();

        // 重置停止指令的十六进制和字符串指令默认值
        editor.putString("stop_hex_command", "00");
        editor.putString("stop_string_command", "ONF");

        // 重置前进指令的十六进制和字符串指令默认值
        editor.putString("front_hex_command", "01");
        editor.putString("front_string_command", "ONA");

        // 重置后退指令的十六进制和字符串指令默认值
        editor.putString("back_hex_command", "02");
        editor.putString("back_string_command", "ONB");

        // 重置向左转指令的十六进制和字符串指令默认值
        editor.putString("left_hex_command", "03");
        editor.putString("left_string_command", "ONC");

        // 重置向右转指令的十六进制和字符串指令默认值
        editor.putString("right_hex_command", "04");
        editor.putString("right_string_command", "OND");

        // 重置左前指令的十六进制和字符串指令默认值
        editor.putString("front_left_hex_command", "05");
        editor.putString("front_left_string_command", "ONAC");

        // 重置右前指令的十六进制和字符串指令默认值
        editor.putString("front_right_hex_command", "06");
        editor.putString("front_right_string_command", "ONAD");

        // 重置左后指令的十六进制和字符串指令默认值
        editor.putString("back_left_hex_command", "07");
        editor.putString("back_left_string_command", "ONBC");

        // 重置右后指令的十六进制和字符串指令默认值
        editor.putString("back_right_hex_command", "08");
        editor.putString("back_right_string_command", "ONBD");

        // 重置E指令的十六进制和字符串指令默认值
        editor.putString("E_hex_command", "09");
        editor.putString("E_string_command", "ONE");

        // 重置F指令的十六进制和字符串指令默认值
        editor.putString("F_hex_command", "0A");
        editor.putString("F_string_command", "ONF");

        // 重置G指令的十六进制和字符串指令默认值
        editor.putString("G_hex_command", "0B");
        editor.putString("G_string_command", "ONG");

        // 重置H指令的十六进制和字符串指令默认值
        editor.putString("H_hex_command", "0C");
        editor.putString("H_string_command", "ONH");

        // 重置I指令的十六进制和字符串指令默认值
        editor.putString("I_hex_command", "0D");
        editor.putString("I_string_command", "ONI");

        // 重置全局模式为字符串模式的默认值
        editor.putBoolean("global_hex_mode", false);

        // 应用所有更改
        editor.apply();
    }

    /**
     * contains() checks the stored values, not the puts still pending in the editor. A key stored
     * with another type also counts as present and is left unchanged.
     */
    private void setDefaultIfNotExists(String key, String defaultValue) {
        if (!sharedPreferences.contains(key)) {
            editor.putString(key, defaultValue);
        }
    }

    private void setDefaultIfNotExists(String key, boolean defaultValue) {
        if (!sharedPreferences.contains(key)) {
            editor.putBoolean(key, defaultValue);
        }
    }

    /**
     * A missing key reads as false, which means string mode.
     */
    public boolean isHexMode() {
        return sharedPreferences.getBoolean("global_hex_mode", false);
    }

    /**
     * Applied straight away, so the next getCommand call uses the new mode.
     */
    public void setHexMode(boolean isHex) {
        editor.putBoolean("global_hex_mode", isHex);
        editor.apply();
    }

    /**
     * With the defaults, getCommand("front") builds "front_hex_command" and returns "01" in hex
     * mode, or builds "front_string_command" and returns "ONA" otherwise. An unknown action, or a
     * key never set, returns "".
     */
    public String getCommand(String action) {
        String key = isHexMode() ? action + "_hex_command" : action + "_string_command";
        return sharedPreferences.getString(key, "");
    }

    /**
     * isHex chooses which form is written, whatever the global mode is: setCommand("left", "10",
     * true) changes only left_hex_command. The text is stored as given, with no format check.
     */
    public void setCommand(String action, String command, boolean isHex) {
        String key = isHex ? action + "_hex_command" : action + "_string_command";
        editor.putString(key, command);
        editor.apply();
    }

    // 获取指定动作的十六进制指令
    public String getHexCommand(String action) {
        // Reads the hex form even when the global mode is string; returns "" if the key is absent.
        return sharedPreferences.getString(action + "_hex_command", "");
    }

    // 获取指定动作的字符串指令
    public String getStringCommand(String action) {
        return sharedPreferences.getString(action + "_string_command", "");
    }

    // 以下是按当前全局模式获取每个动作指令的方法
    public String getStopCommand() {
        // Each action name here must match a key prefix written in initializeDefaults exactly; a
        // name that does not match gives "" and no error.
        return getCommand("stop");
    }

    public String getFrontCommand() {
        return getCommand("front");
    }

    public String getBackCommand() {
        return getCommand("back");
    }

    public String getLeftCommand() {
        return getCommand("left");
    }

    public String getRightCommand() {
        return getCommand("right");
    }

    public String getFrontLeftCommand() {
        return getCommand("front_left");
    }

    public String getFrontRightCommand() {
        return getCommand("front_right");
    }

    public String getBackLeftCommand() {
        return getCommand("back_left");
    }

    public String getBackRightCommand() {
        return getCommand("back_right");
    }

    public String getECommand() {
        return getCommand("E");
    }

    public String getFCommand() {
        return getCommand("F");
    }

    public String getGCommand() {
        return getCommand("G");
    }

    public String getHCommand() {
        return getCommand("H");
    }

    public String getICommand() {
        return getCommand("I");
    }
    // 以下是每个动作的十六进制指令的快捷访问方法
    public String getStopHexCommand() { return getHexCommand("stop"); }
    /**
     * These shortcuts ignore global_hex_mode and always read the hex form.
     */
    public String getFrontHexCommand() { return getHexCommand("front"); }
    public String getBackHexCommand() { return getHexCommand("back"); }
    public String getLeftHexCommand() { return getHexCommand("left"); }
    public String getRightHexCommand() { return getHexCommand("right"); }
    public String getFrontLeftHexCommand() { return getHexCommand("front_left"); }
    public String getFrontRightHexCommand() { return getHexCommand("front_right"); }
    public String getBackLeftHexCommand() { return getHexCommand("back_left"); }
    public String getBackRightHexCommand() { return getHexCommand("back_right"); }
    public String getEHexCommand() { return getHexCommand("E"); }
    public String getFHexCommand() { return getHexCommand("F"); }
    public String getGHexCommand() { return getHexCommand("G"); }
    public String getHHexCommand() { return getHexCommand("H"); }
    public String getIHexCommand() { return getHexCommand("I"); }

    // 以下是每个动作的字符串指令的快捷访问方法
    public String getStopStringCommand() { return getStringCommand("stop"); }
    /**
     * These shortcuts ignore global_hex_mode and always read the string form.
     */
    public String getFrontStringCommand() { return getStringCommand("front"); }
    public String getBackStringCommand() { return getStringCommand("back"); }
    public String getLeftStringCommand() { return getStringCommand("left"); }
    public String getRightStringCommand() { return getStringCommand("right"); }
    public String getFrontLeftStringCommand() { return getStringCommand("front_left"); }
    public String getFrontRightStringCommand() { return getStringCommand("front_right"); }
    public String getBackLeftStringCommand() { return getStringCommand("back_left"); }
    public String getBackRightStringCommand() { return getStringCommand("back_right"); }
    public String getEStringCommand() { return getStringCommand("E"); }
    public String getFStringCommand() { return getStringCommand("F"); }
    public String getGStringCommand() { return getStringCommand("G"); }
    public String getHStringCommand() { return getStringCommand("H"); }
    public String getIStringCommand() { return getStringCommand("I"); }

    /**
     * Returns a new map on each call, holding all 29 keys as strings, so changing the map leaves
     * the stored values untouched. A missing command maps to "", and a missing mode maps to
     * "false".
     */
    public Map<String, String> getAllSettings() {
        Map<String, String> settingsMap = new HashMap<>();
        // This list repeats the keys from initializeDefaults and resetToDefaults; a key added
        // there will not appear in the map unless it is added here as well.
        String[] keys = {
                "stop_hex_command", "stop_string_command",
                "front_hex_command", "front_string_command",
                "back_hex_command", "back_string_command",
                "left_hex_command", "left_string_command",
                "right_hex_command", "right_string_command",
                "front_left_hex_command", "front_left_string_command",
                "front_right_hex_command", "front_right_string_command",
                "back_left_hex_command", "back_left_string_command",
                "back_right_hex_command", "back_right_string_command",
                "E_hex_command", "E_string_command",
                "F_hex_command", "F_string_command",
                "G_hex_command", "G_string_command",
                "H_hex_command", "H_string_command",
                "I_hex_command", "I_string_command",
                "global_hex_mode"
        };

        for (String key : keys) {
            // The boolean key needs its own branch because SharedPreferences throws
            // ClassCastException when a value is read as the wrong type.
            if (key.equals("global_hex_mode")) {
                // 对于 global_hex_mode，我们期望得到一个布尔值
                boolean value = sharedPreferences.getBoolean(key, false); // 使用默认值 false
                settingsMap.put(key, String.valueOf(value));
            } else {
                // 对于其他键，我们期望得到一个字符串值
                String value = sharedPreferences.getString(key, "");
                settingsMap.put(key, value);
            }
        }
        return settingsMap;
    }

}
