/*
 * Robolectric tests of the Month and Events screens over a calendar for both years, loaded before
 * each test through TestData. Each screen is opened with a "date" extra, and its list adapter rows
 * are checked against rows computed by CalendarDataHost for the same dates. Navigation is driven
 * by buttons, a synthetic swipe and item clicks. The activity each action starts is read back with
 * TestData.started. One test reaches the activity's private data source by reflection to check
 * that destroying the activity closes the database.
 */
package com.beldera.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.Map;

import datahost.CalendarDataHost;

@RunWith(RobolectricTestRunner.class)
public class MonthEventsTest {

    @Before
    public void load() throws Exception {
        // Each test starts from a freshly loaded database with Bangalore saved as the place.
        TestData.loadCalendar();
    }

    private static <T extends Activity> T open(Class<T> type, String date) {
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("date", date)).setup().get();
        // Idling lets posted work run, so the list and labels are filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Map<?, ?> row(Activity activity, int position) {
        return (Map<?, ?>) ((ListView) activity.findViewById(R.id.list)).getAdapter().getItem(position);
    }

    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount();
    }

    /** The list rows laid out on the screen. */
    private static int rowsOnScreen(Activity activity) {
        // Unlike getCount, this counts only rows actually laid out, so it proves the list got a
        // size and drew rows.
        return ((ListView) activity.findViewById(R.id.list)).getChildCount();
    }

    private static String label(Activity activity) {
        return ((TextView) activity.findViewById(R.id.monthlabel)).getText().toString();
    }

    private static void clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        // A null view is passed, and the position doubles as the item id.
        list.performItemClick(null, position, position);
    }

    @Test
    public void monthListsEachDayWithItsTithiAndFestivals() {
        Month month = open(Month.class, "2016-11-15");
        assertEquals("November 2016", label(month));
        assertEquals(30, rows(month));
        assertTrue(rowsOnScreen(month) > 0);
        for (int day = 1; day <= 30; day++) {
            String[] fields = CalendarDataHost.row(LocalDate.of(2016, 11, day)).split(",");
            Map<?, ?> row = row(month, day - 1);
            assertEquals(Integer.toString(day), row.get("date"));
            // Field 3 of a host row is the tithi and field 2 the paksha. The month row joins
            // tithis with ", " and keeps only the paksha's first word, so "Shukla Paksha" becomes
            // "Shukla".
            assertEquals(fields[3].replace("|", ", "), row.get("tithi"));
            assertEquals(fields[2].split(" ")[0], row.get("paksha"));
        }
        // 1 November 2016 is a Tuesday.
        assertEquals("Tue", row(month, 0).get("day"));
        assertEquals("Bhai Dooj", row(month, 0).get("event"));
        // A day with no festival gives an empty string, not null.
        assertEquals("", row(month, 1).get("event"));
        ListView list = month.findViewById(R.id.list);
        // getView is called directly to check that the event text reaches the row's TextView, not
        // just the adapter data.
        TextView firstEvent = list.getAdapter().getView(0, null, list).findViewById(R.id.item_event);
        assertEquals("Bhai Dooj", firstEvent.getText().toString());

        // Position 10 is the eleventh row, so 11 November is handed to Today.
        clickRow(month, 10);
        assertEquals("Today 2016-11-11", TestData.started(month));
    }

    @Test
    public void arrowsAndFlingsStepAMonthWithin2015And2016() {
        Month month = open(Month.class, "2016-11-15");
        month.findViewById(R.id.rightbutton).performClick();
        assertEquals("December 2016", label(month));
        assertEquals(31, rows(month));
        // 2016 is the last loaded year, so stepping past December stays on December.
        month.findViewById(R.id.rightbutton).performClick();
        assertEquals("December 2016", label(month));

        long t = SystemClock.uptimeMillis();
        // The swipe runs rightward, from x 100 to x 300 over 40 ms, and steps back one month.
        month.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        month.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
        month.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 300, 0));
        assertEquals("November 2016", label(month));

        month = open(Month.class, "2015-01-20");
        // 2015 is the first loaded year, so stepping back from January stays on January.
        month.findViewById(R.id.leftbutton).performClick();
        assertEquals("January 2015", label(month));
        assertEquals(31, rows(month));

        month.findViewById(R.id.eventbutton).performClick();
        // Events receives the day Month was opened with, not the first of the month.
        assertEquals("Events 2015-01-20", TestData.started(month));
    }

    @Test
    public void leavingTheMonthClosesItsDatabase() {
        ActivityController<Month> controller = Robolectric.buildActivity(Month.class, new Intent().putExtra("date", "2016-11-15")).setup();
        // calendarDS is read by name through reflection, so renaming that field breaks this test.
        CalendarDataSource dataSource = ReflectionHelpers.getField(controller.get(), "calendarDS");
        SQLiteDatabase database = dataSource.getDatabase();
        controller.destroy();
        assertFalse(database.isOpen());
    }

    @Test
    public void eventsListsTheNextTenFestivalDaysAndOpensOne() {
        // Starting from 2015-09-01, the ten festival days run past the end of 2015 into 2016.
        Events events = open(Events.class, "2015-09-01");
        String[] expected = {"2015-09-05", "2015-09-17", "2015-10-13", "2015-10-22", "2015-11-09",
                "2015-11-11", "2015-11-13", "2016-01-15", "2016-02-12", "2016-03-07"};
        assertEquals(expected.length, rows(events));
        assertTrue(rowsOnScreen(events) > 0);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], row(events, i).get("fulldate"));
        }
        // Two festivals on one day are joined with a line break.
        assertEquals("Makar Sankranti\nPongal", row(events, 7).get("event"));

        // Position 5 is 2015-11-11.
        clickRow(events, 5);
        assertEquals("Today 2015-11-11", TestData.started(events));

        events = open(Events.class, "2015-09-01");
        events.findViewById(R.id.monthbutton).performClick();
        assertEquals(Month.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
    }
}
