package com.selnevan.blue_wifi_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private static final List<String> ACTIONS = Arrays.asList("stop", "front", "back", "left", "right",
            "front_left", "front_right", "back_left", "back_right", "E", "F", "G", "H", "I");

    @Test
    public void settingClickedOpensSettingsShowingStoredCommands() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityTest.clickDescribed(main, "设置");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        PreferenceFragmentCompat fragment = fragment(Robolectric.buildActivity(SettingsActivity.class, started).setup());
        EditTextPreference front = fragment.findPreference("front_string_command");
        assertEquals("ONA", front.getText());
        assertEquals("ONA", front.getSummary().toString());
    }

    @Test
    public void hexModeShowsOnlyTheFieldsOfItsMode() {
        PreferenceFragmentCompat fragment = fragment(Robolectric.buildActivity(SettingsActivity.class).setup());
        assertFieldsShown(fragment, false);

        fragment.findPreference("global_hex_mode").performClick();
        assertFieldsShown(fragment, true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).getBoolean("global_hex_mode", false));
    }

    @Test
    public void fieldsRefuseBadHexAndSummariseTheirValue() {
        PreferenceFragmentCompat fragment = fragment(Robolectric.buildActivity(SettingsActivity.class).setup());
        EditTextPreference hex = fragment.findPreference("E_hex_command");
        edit(hex, "XYZ");
        assertEquals("请输入有效的16进制值(0-9, A-F)", ShadowToast.getTextOfLatestToast());
        assertEquals("09", hex.getText());
        edit(hex, "0A 0B");
        assertEquals("0A 0B", hex.getText());
        assertEquals("0A 0B", hex.getSummary().toString());

        EditTextPreference text = fragment.findPreference("E_string_command");
        edit(text, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        assertEquals("ABCDEFGHIJKLMNOPQRST...", text.getSummary().toString());
        edit(text, "");
        assertEquals("未设置", text.getSummary().toString());
    }

    @Test
    public void resetAsksThenRestoresEveryDefault() {
        PreferenceFragmentCompat fragment = fragment(Robolectric.buildActivity(SettingsActivity.class).setup());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext());
        fragment.findPreference("global_hex_mode").performClick();
        edit(fragment.findPreference("stop_hex_command"), "FF");

        fragment.findPreference("reset_defaults").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("FF", prefs.getString("stop_hex_command", null));

        fragment.findPreference("reset_defaults").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("global_hex_mode", true));
        assertFalse(((SwitchPreferenceCompat) fragment.findPreference("global_hex_mode")).isChecked());
        assertEquals("00", prefs.getString("stop_hex_command", null));
        assertEquals("00", fragment.findPreference("stop_hex_command").getSummary().toString());
        assertEquals(29, prefs.getAll().size());
        assertFieldsShown(fragment, false);
    }

    @Test
    public void aCommandEditedHereIsWhatMainActivitySendsOnResume() throws Exception {
        Car car = new Car().ready();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        car.connect(main.get());
        main.pause();
        PreferenceFragmentCompat fragment = fragment(Robolectric.buildActivity(SettingsActivity.class).setup());
        edit(fragment.findPreference("E_string_command"), "GO");
        main.resume();
        main.get().findViewById(R.id.btnForward).performClick();

        main.pause();
        fragment.findPreference("global_hex_mode").performClick();
        main.resume();
        main.get().findViewById(R.id.btnForward).performClick();
        assertEquals(Arrays.asList("GO", "\u0009"), car.texts());
    }

    @Test
    public void defaultsFillOnlyMissingKeys() {
        PreferenceManager.getDefaultSharedPreferences(new Car().app).edit().putString("E_string_command", "MINE").commit();
        PreferenceFragmentCompat fragment = fragment(Robolectric.buildActivity(SettingsActivity.class).setup());
        assertEquals("MINE", ((EditTextPreference) fragment.findPreference("E_string_command")).getText());
        assertEquals("ONF", ((EditTextPreference) fragment.findPreference("F_string_command")).getText());
    }

    private static PreferenceFragmentCompat fragment(ActivityController<SettingsActivity> controller) {
        return (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** What the field's dialog does with a value typed and confirmed. */
    private static void edit(Preference field, String value) {
        if (field.callChangeListener(value)) {
            ((EditTextPreference) field).setText(value);
        }
    }

    private static void assertFieldsShown(PreferenceFragmentCompat fragment, boolean hex) {
        for (String action : ACTIONS) {
            assertEquals(hex, fragment.findPreference(action + "_hex_command").isVisible());
            assertEquals(!hex, fragment.findPreference(action + "_string_command").isVisible());
        }
    }
}
