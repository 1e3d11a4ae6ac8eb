/*
 * Sets up a settings screen where each driving direction has a command that can be edited either
 * as hex or as plain text. Before the fragment is added, the activity calls
 * CommandSettings.initializeDefaults on the default SharedPreferences. The fragment builds key
 * names from its direction list as "<direction>_hex_command" and "<direction>_string_command". A
 * "global_hex_mode" switch shows one of the two inputs for each direction and hides the other. A
 * single listener checks hex input and keeps every summary showing the saved value. The
 * "reset_defaults" entry asks for confirmation, then calls CommandSettings.resetToDefaults and
 * reloads every widget from storage.
 */
package com.selnevan.blue_wifi_car;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // 初始化默认设置
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // This runs on every creation, before the fragment reads any value, so the summaries it
        // shows come from the same default SharedPreferences.
        CommandSettings commandSettings = new CommandSettings(sharedPreferences);
        commandSettings.initializeDefaults();

        // Adds the fragment only on first creation, because after a configuration change the
        // fragment manager restores the old one and replacing it would create a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Acts as the change listener for the switch and for every command input, and as the click
     * listener for the reset entry, so each callback dispatches on the preference key.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements
            Preference.OnPreferenceChangeListener,
            Preference.OnPreferenceClickListener {

        //定义全局变量
        private SwitchPreferenceCompat globalHexModePref;
        /**
         * Nullable, because findPreference returns null when the XML has no "reset_defaults" key.
         */
        private Preference resetDefaultsPref;

        // 指令键名列表
        private final List<String> directions = Arrays.asList(
                "stop", "front", "back", "left", "right",
                "front_left", "front_right", "back_left", "back_right",
                "E", "F", "G", "H", "I"
        );

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            // 获取全局HEX模式开关
            globalHexModePref = findPreference("global_hex_mode");
            resetDefaultsPref = findPreference("reset_defaults");
            // 设置监听器
            if (globalHexModePref != null) {
                globalHexModePref.setOnPreferenceChangeListener(this);
            }
            if (resetDefaultsPref != null) {
                resetDefaultsPref.setOnPreferenceClickListener(this);
            }
            // 为所有EditTextPreference设置监听器
            for (String direction : directions) {
                // HEX命令输入框
                EditTextPreference hexPref = findPreference(direction + "_hex_command");
                // 字符串命令输入框
                EditTextPreference stringPref = findPreference(direction + "_string_command");

                // Removing the summary provider is needed because androidx Preference.setSummary
                // throws while a provider is set, and updatePreferenceSummary depends on
                // setSummary.
                if (hexPref != null) {
                    hexPref.setOnPreferenceChangeListener(this);
                    hexPref.setSummaryProvider(null);
                }
                if (stringPref != null) {
                    stringPref.setOnPreferenceChangeListener(this);
                    stringPref.setSummaryProvider(null);
                }
            }

            // 初始化所有输入框的显示状态
            updateAllInputsVisibility(globalHexModePref.isChecked());

            // 初始化显示所有摘要
            updateAllPreferencesSummary();
        }

        /**
         * Runs before the new value is stored: returning false keeps the old value, and returning
         * true lets the framework save newValue. That is why the summary is built from newValue
         * and not from storage.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();

            // A SwitchPreferenceCompat passes a Boolean, so the cast holds for this key.
            if ("global_hex_mode".equals(key)) {
                // 更新所有输入框的显示状态
                updateAllInputsVisibility((Boolean) newValue);
                return true;
            }

            // 验证HEX输入
            if (key != null && key.contains("_hex_command")) {
                String hexValue = (String) newValue;
                // For example, "A5 0F" passes, while "0x12" is rejected because of the 'x'.
                if (!isValidHex(hexValue)) {
                    Toast.makeText(getContext(), "请输入有效的16进制值(0-9, A-F)", Toast.LENGTH_SHORT).show();
                    // The stored value stays as it was, and the dialog text the user typed is
                    // discarded.
                    return false; // 拒绝更改
                }
                // 更新摘要显示
                updatePreferenceSummary(key, hexValue);
                return true;
            }

            // 更新字符串命令的摘要
            if (key != null && key.contains("_string_command")) {
                String stringValue = (String) newValue;
                updatePreferenceSummary(key, stringValue);
                return true;
            }

            // Any other key is accepted without changes.
            return true;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference.getKey().equals("reset_defaults")) {
                showResetConfirmationDialog();
                return true;
            }
            return false;
        }

        private void showResetConfirmationDialog() {
            new AlertDialog.Builder(requireContext())
                    .setTitle("恢复默认设置")
                    .setMessage("确定要将所有指令恢复为默认值吗？此操作无法撤销。")
                    .setPositiveButton("确定", (dialog, which) -> {
                        // Only the positive button resets anything, and the negative button just
                        // dismisses the dialog.
                        resetToDefaults();
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }

        private void resetToDefaults() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // This instance is used only to log the values as they were before the reset.
            CommandSettings originalSettings = new CommandSettings(sharedPreferences);

            Log.d("TAG", "恢复前的值: " + originalSettings.getAllSettings());


            //恢复默认值并持久化存储到本地
            CommandSettings commandSettings = new CommandSettings(sharedPreferences);
            commandSettings.resetToDefaults();


            Log.d("TAG", "恢复后的值: " + commandSettings.getAllSettings());



            // 刷新UI显示
            refreshPreferencesFromSharedPreferences(sharedPreferences);

            Toast.makeText(getContext(), "已恢复默认指令设置", Toast.LENGTH_SHORT).show();
        }

        /**
         * SwitchPreferenceCompat.setChecked does not call the change listener, so visibility is
         * applied explicitly at the end instead of through onPreferenceChange.
         */
        private void refreshPreferencesFromSharedPreferences(SharedPreferences sharedPreferences) {
            // 刷新全局HEX模式开关
            globalHexModePref = findPreference("global_hex_mode");
            // If a key is missing, hex mode falls back to false and the commands fall back to "",
            // which shows as "未设置".
            boolean globalHexMode = sharedPreferences.getBoolean("global_hex_mode", false);
            if (globalHexModePref != null) globalHexModePref.setChecked(globalHexMode);

            // 刷新所有指令输入框
            for (String direction : directions) {
                // 更新HEX输入框
                EditTextPreference hexPref = findPreference(direction + "_hex_command");
                if (hexPref != null) {
                    String hexValue = sharedPreferences.getString(direction + "_hex_command", "");
                    hexPref.setText(hexValue);
                    updatePreferenceSummary(direction + "_hex_command", hexValue);
                }

                // 更新字符串输入框
                EditTextPreference stringPref = findPreference(direction + "_string_command");
                if (stringPref != null) {
                    String stringValue = sharedPreferences.getString(direction + "_string_command", "");
                    stringPref.setText(stringValue);
                    updatePreferenceSummary(direction + "_string_command", stringValue);
                }
            }

            // 更新输入框显示状态
            updateAllInputsVisibility(globalHexMode);
        }

        /**
         * Reads the saved values, not the widget text, so the summaries match what the rest of the
         * app reads from the same preferences.
         */
        private void updateAllPreferencesSummary() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());

            // 更新所有指令的摘要
            for (String direction : directions) {
                // HEX指令摘要
                String hexValue = sharedPreferences.getString(direction + "_hex_command", "");
                updatePreferenceSummary(direction + "_hex_command", hexValue);

                // 字符串指令摘要
                String stringValue = sharedPreferences.getString(direction + "_string_command", "");
                updatePreferenceSummary(direction + "_string_command", stringValue);
            }
        }

        /**
         * If no preference exists for the key, nothing happens. An empty or null value shows
         * "未设置". A 25-character value shows its first 20 characters plus "...", which is 23 in
         * all, and a value of exactly 20 characters is shown in full.
         */
        private void updatePreferenceSummary(String preferenceKey, String value) {
            Preference pref = findPreference(preferenceKey);
            if (pref != null) {
                // 确保使用静态摘要方式
                if (pref.getSummaryProvider() != null) {
                    // The provider is cleared again here because a preference can get one back
                    // before this point is reached, and setSummary would fail if it were still
                    // set.
                    pref.setSummaryProvider(null);
                }

                // 设置摘要为实际值
                if (value != null && !value.isEmpty()) {
                    // 对于较长的值，可以截取部分显示
                    String displayValue = value.length() > 20 ? value.substring(0, 20) + "..." : value;
                    pref.setSummary(displayValue);
                } else {
                    pref.setSummary("未设置");
                }
            }
        }

        /**
         * Empty or whitespace-only input is accepted, so a command can be cleared. The number of
         * digits is not checked, so "ABC" passes, and spaces may appear anywhere.
         */
        private boolean isValidHex(String value) {
            if (value == null || value.trim().isEmpty()) {
                return true; // 允许空值
            }
            // 验证16进制格式 (允许空格)
            return value.matches("^[0-9A-Fa-f\\s]+$");
        }

        /**
         * For each direction, exactly one of the two inputs is visible, unless its preference is
         * missing from the XML.
         */
        private void updateAllInputsVisibility(boolean useHexMode) {
            // 更新所有指令的显示状态
            for (String direction : directions) {
                // HEX输入框：只有启用HEX模式时才显示
                EditTextPreference hexPref = findPreference(direction + "_hex_command");
                // 字符串输入框：只有禁用HEX模式时才显示
                EditTextPreference stringPref = findPreference(direction + "_string_command");

                if (hexPref != null) {
                    hexPref.setVisible(useHexMode);
                }
                if (stringPref != null) {
                    stringPref.setVisible(!useHexMode);
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // 确保在Activity重新显示时更新状态
            if (globalHexModePref != null) {
                // Applies visibility again from the switch's current state when the screen returns
                // to the foreground.
                updateAllInputsVisibility(globalHexModePref.isChecked());
            }
        }
    }
}
