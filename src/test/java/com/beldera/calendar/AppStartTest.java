/*
 * Robolectric test of a first launch on an empty install. The launcher intent resolves to Today,
 * and Today immediately starts PreferencesActivity. The country spinner there lists five
 * countries, and choosing one refills the city spinner. Idling the main looper between those steps
 * is what lets the selection take effect.
 */
package com.beldera.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsTodayWhichHandsANewUserToPreferences() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.beldera.calendar");
        assertEquals(Today.class.getName(), launch.getComponent().getClassName());

        Today today = Robolectric.buildActivity(Today.class, launch).setup().get();
        Intent next = shadowOf(today).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), next.getComponent().getClassName());

        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, next).setup().get();
        Spinner country = prefs.findViewById(R.id.country);
        assertListed(country, "India", "Nepal", "Singapore", "United Kingdom", "United States");

        // Choosing a country fills the city spinner; a city with a state is listed as state-city.
        country.setSelection(0);
        // The selection's effect is posted to the main looper, so the city spinner is read only
        // after the posted work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertListed(prefs.findViewById(R.id.city), "Delhi", "Karnataka-Bangalore", "Maharashtra-Mumbai", "Tamil Nadu-Chennai");
    }

    /**
     * The count is checked first, so a short or long list fails before any index goes out of
     * range. Each adapter item is a map, and the value compared is its "text1" entry.
     */
    private static void assertListed(Spinner spinner, String... expected) {
        assertEquals(expected.length, spinner.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], ((Map<?, ?>) spinner.getAdapter().getItem(i)).get("text1"));
        }
    }
}
