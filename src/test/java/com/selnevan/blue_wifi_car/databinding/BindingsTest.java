/*
 * Inflates the app's three view bindings and checks that each one binds its whole layout, and
 * checks that bind fails on a layout that lacks the views. The first test looks up a few views by
 * id, then uses reflection to require that no declared field of a binding is null. The second test
 * hands bind an empty layout and expects a NullPointerException whose message gives the resource
 * name of the first view it could not find.
 */
package com.selnevan.blue_wifi_car.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selnevan.blue_wifi_car.MainActivity;
import com.selnevan.blue_wifi_car.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void bindingsInflateTheirLayoutsWithEveryViewBound() throws IllegalAccessException {
        // The inflater takes its context from a fully set-up MainActivity, so every inflate below
        // builds its views from the app's resources under Robolectric.
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(MainActivity.class).setup().get());
        HomeMainBinding home = HomeMainBinding.inflate(inflater);
        assertEquals(R.id.activity_main, home.getRoot().getId());
        // The root of the home layout carries the id activity_main, so the binding exposes that
        // same view object both as its root and as the activityMain field.
        assertSame(home.getRoot(), home.activityMain);
        assertEquals(R.id.rocker, home.rocker.getId());
        assertAllBound(home);
        ListItemBinding item = ListItemBinding.inflate(inflater);
        assertEquals(R.id.tv_name, item.tvName.getId());
        assertAllBound(item);
        SettingsActivityBinding settings = SettingsActivityBinding.inflate(inflater);
        assertEquals(R.id.settings, settings.settings.getId());
        assertAllBound(settings);
    }

    @Test
    public void bindNamesTheFirstMissingView() {
        // The activity is only built, not set up, because the test needs nothing from it but a
        // context for the empty layout.
        LinearLayout empty = new LinearLayout(Robolectric.buildActivity(MainActivity.class).get());
        NullPointerException missing = assertThrows(NullPointerException.class, () -> HomeMainBinding.bind(empty));
        // The message format is "Missing required view with ID: " plus package:id/entry, and it
        // names accelerometer_text as the first view the home binding fails to find.
        assertEquals("Missing required view with ID: com.selnevan.blue_wifi_car:id/accelerometer_text", missing.getMessage());
        missing = assertThrows(NullPointerException.class, () -> ListItemBinding.bind(new ConstraintLayout(empty.getContext())));
        assertEquals("Missing required view with ID: com.selnevan.blue_wifi_car:id/iv_rssi", missing.getMessage());
    }

    /**
     * Covers only the fields declared on the binding's own class. setAccessible lets it read
     * private fields too, and the field name becomes the failure message.
     */
    private static void assertAllBound(Object binding) throws IllegalAccessException {
        for (Field field : binding.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            assertNotNull(field.getName(), field.get(binding));
        }
    }
}
