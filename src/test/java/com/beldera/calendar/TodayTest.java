/*
 * Robolectric tests of the Today screen. After loading the calendar through TestData, they open
 * dated days and check the almanac texts, the festival panel, the moon and star frame animations,
 * swipe navigation and the Month and Events buttons. One test stores preferences without loading
 * any rows and checks that Today then hands the user to PreferencesActivity.
 */
package com.beldera.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.beldera.calendar.dao.PreferencesDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TodayTest {

    private static Today open(String date) {
        // The date goes in under Today.BUNDLE_KEY_DATE, as "yyyy-MM-dd".
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(Today.BUNDLE_KEY_DATE, date);
        Today today = Robolectric.buildActivity(Today.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return today;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aFestivalDayShowsItsAlmanacAndItsFestivalPanel() throws Exception {
        TestData.loadCalendar();
        Today today = open("2015-11-11");

        assertEquals("11", text(today, R.id.Day));
        assertEquals("November", text(today, R.id.Month));
        // The paksha's first word comes first, then the day's tithis on separate lines.
        assertEquals("Krishna, Amavasya\nPrathama", text(today, R.id.Tithi));
        assertEquals("Kartika", text(today, R.id.LunarMonth));
        assertEquals("Diwali", text(today, R.id.Festival));
        assertEquals(View.VISIBLE, today.findViewById(R.id.holidayContainer).getVisibility());
        // A positive height shows the scroll view was actually laid out, not just inflated.
        assertTrue(today.findViewById(R.id.ScrollView).getHeight() > 0);
        // The host starts amrita 26 hours after the nakshatra start and makes it 1.6 hours long.
        // Here that gives 28:41 to 30:17, shown with 24 taken off.
        assertEquals("(+1d) 04:41 - (+1d) 06:17", text(today, R.id.AmritKal));
        // 2015-11-11 is a Wednesday, and the host gives Rahu the fifth eighth of a 06:00-18:00
        // day: 6 + 4 × 1.5 = 12:00, ending at 13:30.
        assertEquals("12:00 - 13:30", text(today, R.id.RahuKal));
        assertEquals("07:30 - 09:00", text(today, R.id.Yama));
        assertEquals("10:30 - 12:00", text(today, R.id.GuliKal));
        assertEquals("Vishakha (+1d) 02:58", text(today, R.id.Nakshatra));
        assertEquals("Naga 14:14", text(today, R.id.Karana));
        assertEquals("Tula at 20:54", text(today, R.id.Rashi));
        assertEquals("Saubhagya 15:21", text(today, R.id.Yoga));
        // Varjyam starts 6 hours before amrita, at 22:41, and its end of 24:17 crosses into the
        // next day.
        assertEquals("22:41 - (+1d) 00:17", text(today, R.id.Varjyam));
    }

    @Test
    public void aPlainDayHidesThePanelAnimatesItsMoonPhaseAndMovesByFling() throws Exception {
        TestData.loadCalendar();
        Today today = open("2016-01-01");

        // With no festival on this day, the panel is hidden.
        assertEquals(View.GONE, today.findViewById(R.id.holidayContainer).getVisibility());
        // Krishna Saptami: the waning frames moon15 to moon21.
        AnimationDrawable moon = (AnimationDrawable) today.findViewById(R.id.moon).getBackground();
        assertEquals(7, moon.getNumberOfFrames());
        assertEquals(R.drawable.moon15, shadowOf(moon.getFrame(0)).getCreatedFromResId());
        assertEquals(R.drawable.moon21, shadowOf(moon.getFrame(6)).getCreatedFromResId());
        AnimationDrawable star = (AnimationDrawable) today.findViewById(R.id.star1).getBackground();
        // The star's frame count, 9, is fixed regardless of the moon phase.
        assertEquals(9, star.getNumberOfFrames());

        long t = SystemClock.uptimeMillis();
        // The swipe runs leftward, from x 400 to x 200, and moves one day forward.
        today.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        today.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
        today.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 300, 0));
        assertEquals("Today 2016-01-02", TestData.started(today));
        assertTrue(today.isFinishing());
    }

    @Test
    public void theButtonsOpenMonthAndEventsOnTheDay() throws Exception {
        TestData.loadCalendar();
        Today today = open("2016-05-09");
        today.findViewById(R.id.monthbutton).performClick();
        assertEquals("Month 2016-05-09", TestData.started(today));

        // 2030 lies past the loaded years, and its Events button hands over 2016-01-01.
        today = open("2030-05-09");
        today.findViewById(R.id.eventbutton).performClick();
        assertEquals("Events 2016-01-01", TestData.started(today));
    }

    @Test
    public void fewerThan300DaysSendTheUserToPreferences() {
        Activity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        PreferencesDAO.setPreferences(activity, "Karnataka-Bangalore", "India");
        // The flag says 2016 is loaded, but no rows were written, so the day count is below 300.
        PreferencesDAO.set2016Loaded(activity);

        Today today = open("2016-01-01");
        // "null" means Today passed no date to PreferencesActivity.
        assertEquals("PreferencesActivity null", TestData.started(today));
        assertTrue(today.isFinishing());
    }
}
