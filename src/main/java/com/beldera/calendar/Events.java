/*
 * Shows a list of upcoming events starting from a chosen date, with a banner ad and an
 * interstitial ad. The date starts at 1 Jan 2011. A restored "date" from saved state replaces it,
 * and an intent "date" extra replaces that in turn. Events are read through a CalendarDataSource
 * that is opened in onCreate and closed in onDestroy. Tapping a row, or the day or month button,
 * opens another screen and finishes this one. The current date is written back under the same
 * "date" key in onSaveInstanceState.
 */
package com.beldera.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class Events extends Activity {

    private static final String TAG = "CAL_ACT_EVT";
    private static final String DATE_FORMAT = "MMM EEE dd";
    private final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
    /**
     * Must be open before fillData runs, because fillData queries it directly. It is released only
     * in onDestroy.
     */
    private CalendarDataSource calendarDS;
    /**
     * The first day of the upcoming-events query. It is also the value saved in
     * onSaveInstanceState and restored in onCreate.
     */
    private Date currentDate;
    /**
     * Assigned only at the end of onCreate. loadInterstitial and showInterstitial dereference it,
     * so they must not run before onCreate has finished.
     */
    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.events);
        Utils.setOrientation(this);

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)this.findViewById(R.id.ad);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        calendarDS = new CalendarDataSource(this);
        calendarDS.open();

        // Initialize the current date. Use 1 Jan 2011 as default.
        currentDate = new GregorianCalendar(2011, 0, 1).getTime();

        // Populate current date with saved instance state
        if (savedInstanceState != null) {
            // The key is read first as a Serializable, matching how onSaveInstanceState writes it.
            // It is read again with getString in case the bundle holds it as a plain string. If
            // neither is present, null is handed to parseToDate along with the existing date.
            String dateString = (String) savedInstanceState.getSerializable("date");
            if (dateString == null) {
                dateString = savedInstanceState.getString("date");
            }
            currentDate = Utils.parseToDate(dateString, currentDate);
        }

        Bundle extras = getIntent().getExtras();

        // This runs after the saved-state restore, so an intent "date" extra overrides a restored
        // date.
        if (extras != null) {
            String date = extras.getString("date");
            if (date != null) {
                currentDate = Utils.parseToDate(date, currentDate);
            }
        }

        Button button = (Button) findViewById(R.id.daybutton);

        final Activity events = this;

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Opens the day view on the device's current date, not on currentDate. finish()
                // then closes this screen so Back does not return to it.
                Intent i = new Intent(events, Today.class);
                // Put the current date in the intent
                i.putExtra("date", Utils.dateToString(new java.util.Date()));
                startActivity(i);
                finish();
            }

        });

        button = (Button) findViewById(R.id.monthbutton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(events, Month.class);
                // Put the current date in the intent
                i.putExtra("date", Utils.dateToString(new java.util.Date()));
                startActivity(i);
                finish();
            }

        });
        // Depends on calendarDS having been opened above and on currentDate being fully resolved.
        fillData(currentDate);

        // Create an interstitial ad
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Create ad request
        adRequest = new AdRequest.Builder().build();
        // Begin loading Interstitial
        interstitial.loadAd(adRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // calendarDS is only assigned in onCreate, so the check guards a destroy that happens
        // before that assignment.
        if (calendarDS != null) {
            calendarDS.close();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Loads events from the given date onward and binds them through Utils.fillListData using the
     * event_item row layout. It then makes every row open the day view for that event.
     */
    private void fillData(
            final Date date) {

        ListView lv = (ListView) findViewById(R.id.list);
        List<EventBean> events = calendarDS.getUpcomingEvents(date);

        Utils.fillListData(this, lv, events, R.layout.event_item);

        final Activity activity = this;
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Open the day view for the clicked event's date

                @SuppressWarnings("unchecked") HashMap<String, String> map = (HashMap<String, String>)parent.getItemAtPosition(position);
                // Each row item is a String map. Its "fulldate" value is passed unchanged as the
                // "date" extra, so Today must be able to parse whatever format the list code puts
                // there.
                String fullDate = map.get("fulldate");

                Intent i = new Intent(activity, Today.class);

                // Put the data in the intent
                i.putExtra("date", fullDate);
                startActivity(i);
                finish();

            }
        });

    }

    /**
     * Joins the names with ", " between neighbours and none after the last. For example,
     * {"a","b","c"} gives "a, b, c". A null or empty array gives "".
     */
    private String renderList(String[] names) {
        StringBuilder sb = new StringBuilder();
        if (names != null) {
            int count = names.length;
            for (int i = 0; i < count; i++) {
                sb.append(names[i]);
                if (i + 1 < count) {
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }


    // ---------------------------------------------------------------------
    // Section - Lifecycle helper
    // ---------------------------------------------------------------------


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as the string from Utils.dateToString, which onCreate turns back into a date with
        // Utils.parseToDate.
        outState.putSerializable("date", Utils.dateToString(currentDate));
    }

    // ---------------------------------------------------------------------
    // Section - AdMob
    // ---------------------------------------------------------------------

    /** Loads a new interstitial ad. */
    public void loadInterstitial(View view) {
        // Create ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial
        interstitial.loadAd(adRequest);

    }

    /** Shows the interstitial if it has finished loading. */
    public void showInterstitial(View view) {
        // If the ad has not finished loading, nothing is shown and no new load is started here.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

}
