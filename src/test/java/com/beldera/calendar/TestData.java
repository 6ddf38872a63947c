/*
 * Helpers shared by the calendar tests. They start CalendarDataHost on a free local port and point
 * the JVM's http proxy at it. They also load both years into the database directly through
 * CalendarDAO, then store the place and the loaded flag as Save does. Finally, started reports
 * which activity an activity launched last and with what date.
 */
package com.beldera.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.beldera.calendar.dao.CalendarDAO;
import com.beldera.calendar.dao.LoadDataAsync;
import com.beldera.calendar.dao.PreferencesDAO;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;

import datahost.CalendarDataHost;

/**
 * Runs the calendar data host stand-in behind the JVM's proxy setting, and loads its calendar for
 * a chosen place the way Save does.
 */
final class TestData {

    private TestData() {
    }

    /** The activity that the given one started last, and the date it was handed: "Today 2016-01-02". */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getShortClassName is relative to the package, as in ".Today", so substring(1) drops the
        // dot. A missing date extra prints as "null".
        return next.getComponent().getShortClassName().substring(1) + " " + next.getStringExtra(Today.BUNDLE_KEY_DATE);
    }

    static HttpServer startHost() throws IOException {
        // Port 0 lets the system choose the port, which is then read back from the server address.
        HttpServer host = CalendarDataHost.start(0);
        pointProxyAt(host.getAddress().getPort());
        return host;
    }

    static void pointProxyAt(int port) {
        // These are JVM-wide properties that stay set for later tests in the same JVM, so the
        // app's HTTP requests go to whatever port was set last.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    /** Stores Bangalore as the place, loads both years through CalendarDAO and marks them loaded. */
    static void loadCalendar() throws IOException {
        HttpServer host = startHost();
        try {
            // The activity serves as the Context for the data source, the loader, the dialog and
            // the preferences.
            Activity activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
            CalendarDataSource dataSource = new CalendarDataSource(activity).open();
            CalendarDAO dao = new CalendarDAO(dataSource.getDatabase());
            // load runs on the test thread here, and a result other than 0 is treated as a failed
            // load.
            int result = dao.load("Karnataka-Bangalore", "India", new LoadDataAsync(activity, dao, new ProgressDialog(activity)));
            if (result != 0) {
                throw new IOException("calendar not loaded");
            }
            dataSource.close();
            // The place and the 2016 flag are stored only after the rows are written and the data
            // source closed.
            PreferencesDAO.setPreferences(activity, "Karnataka-Bangalore", "India");
            PreferencesDAO.set2016Loaded(activity);
        } finally {
            // The host is stopped even when the load fails.
            host.stop(0);
        }
    }
}
