/*
 * Robolectric tests of the Save button in PreferencesActivity. They drive the country and city
 * spinners, click Save, and then read the result dialog, the stored preferences and the rows
 * written to the calendar database. AsyncTask work runs inline, and downloads reach a local
 * HttpServer through the JVM's http proxy properties. Each test that downloads sets those
 * properties itself, because they are JVM-wide and persist from one test to the next. Cases
 * covered: a full load of both years, an unreachable host, no city selected, and a file containing
 * a row whose date does not parse.
 */
package com.beldera.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.beldera.calendar.dao.PreferencesDAO;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.GregorianCalendar;
import java.util.Map;

import datahost.CalendarDataHost;

@RunWith(RobolectricTestRunner.class)
public class LoadCalendarTest {

    private HttpServer host;

    @Before
    public void runTasksInline() {
        // With the executor running tasks on the calling thread, the load started by Save
        // completes during the click and looper idle, so its dialog already exists when the test
        // reads it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopHost() {
        // host is only set by tests that start a server; the others leave it null.
        if (host != null) {
            host.stop(0);
        }
    }

    /**
     * The country is selected and the looper idled first, because the city spinner is only filled
     * after that. Only then can position find the city. The second idle lets Save's result dialog
     * appear.
     */
    private PreferencesActivity chooseAndSave(String countryName, String cityName) {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Spinner country = activity.findViewById(R.id.country);
        country.setSelection(position(country, countryName));
        shadowOf(Looper.getMainLooper()).idle();
        Spinner city = activity.findViewById(R.id.city);
        city.setSelection(position(city, cityName));
        activity.findViewById(R.id.savePreferences).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int position(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Items are maps, and a match is made on the "text1" value.
            if (text.equals(((Map<?, ?>) spinner.getAdapter().getItem(i)).get("text1"))) {
                return i;
            }
        }
        // Failing here stops the test from calling setSelection with an invalid position.
        throw new AssertionError(text + " is not listed");
    }

    private static String latestDialogTitle() {
        // The title of the most recent AlertDialog tells apart the success and failure outcomes of
        // Save.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void savingAPlaceLoadsBothYearsAndOkOpensToday() throws Exception {
        host = TestData.startHost();
        PreferencesActivity activity = chooseAndSave("India", "Karnataka-Bangalore");

        assertEquals("Calendar Initialized", latestDialogTitle());
        assertEquals("Karnataka-Bangalore", PreferencesDAO.getCurrentCity(activity));
        assertEquals("India", PreferencesDAO.getCurrentCountry(activity));
        assertTrue(PreferencesDAO.is2016Loaded(activity));

        CalendarDataSource dataSource = new CalendarDataSource(activity).open();
        // One row per day of the two years: 365 for 2015 plus 366 for leap year 2016 makes 731.
        assertEquals(365 + 366, dataSource.getRecordsInDatabase());
        // GregorianCalendar months count from zero, so 3 is April: this checks 8 April 2016.
        assertArrayEquals(new String[]{"Ugadi", "Gudi Padwa"},
                dataSource.getEvent(new GregorianCalendar(2016, 3, 8).getTime()).getFestivals());
        // A day without festivals gives null, not an empty array.
        assertNull(dataSource.getEvent(new GregorianCalendar(2016, 3, 9).getTime()).getFestivals());
        dataSource.close();

        // Pressing OK and idling starts Today and finishes the preferences screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Today.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedDownloadSaysSoAndMarksNothingLoaded() throws Exception {
        // Binding to port 0 takes a free port, and closing the socket at the end of the try block
        // leaves nothing listening there, so the download is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            TestData.pointProxyAt(free.getLocalPort());
        }
        PreferencesActivity activity = chooseAndSave("United States", "Texas-Houston");

        assertEquals("Calendar Initialization Failed", latestDialogTitle());
        // The failed load must not set the 2016-loaded flag.
        assertFalse(PreferencesDAO.is2016Loaded(activity));
    }

    @Test
    public void savingWithNoCitySelectedLoadsNothing() throws Exception {
        PreferencesActivity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // A place is stored first, so the test can show that refused saving leaves it unchanged.
        PreferencesDAO.setPreferences(activity, "Karnataka-Bangalore", "India");
        Spinner city = activity.findViewById(R.id.city);
        // An ArrayAdapter with no items leaves the city spinner with nothing selected.
        city.setAdapter(new ArrayAdapter<Map<String, String>>(activity, R.layout.prefspinneritem));
        activity.findViewById(R.id.savePreferences).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No dialog at all: the save stopped before any load began.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Please select a region and city", ShadowToast.getTextOfLatestToast());
        assertEquals("Karnataka-Bangalore", PreferencesDAO.getCurrentCity(activity));
    }

    @Test
    public void aRowWhoseDateDoesNotParseIsSkipped() throws Exception {
        // Each yearly file holds its first day, then its heading once more.
        String heading = "date,masa,paksha,tithi,rahu,amrita,gulika,yama,abijith,duru,varjyam,nakshatra,yoga,karana,sunrashi,moonrashi";
        // Port 0 lets the system pick a free port on the loopback address, and the proxy is
        // pointed at it below.
        host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/", exchange -> {
            // The year is chosen by path prefix; any path other than /calendar2015/ is served as
            // 2016.
            int year = exchange.getRequestURI().getPath().startsWith("/calendar2015/") ? 2015 : 2016;
            byte[] body = (heading + "\n" + CalendarDataHost.row(LocalDate.of(year, 1, 1)) + "\n" + heading + "\n")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        host.start();
        TestData.pointProxyAt(host.getAddress().getPort());
        PreferencesActivity activity = chooseAndSave("India", "Karnataka-Bangalore");

        assertEquals("Calendar Initialized", latestDialogTitle());
        CalendarDataSource dataSource = new CalendarDataSource(activity).open();
        // The repeated heading is skipped in each file, leaving 1 + 1 = 2 rows.
        assertEquals(2, dataSource.getRecordsInDatabase());
        dataSource.close();
    }
}
