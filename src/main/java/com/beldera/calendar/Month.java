/*
 * Shows all events of one month under a month/year label. The user moves one month at a time with
 * left and right buttons or a horizontal fling, limited to the years 2015 and 2016. currentDate is
 * the shared state. It starts as today, is overridden by the saved "date" and then by an intent
 * "date" extra. Each move updates it, refreshes the label and reloads the list. Touches on both
 * the list and the activity go to one GestureDetector, and the day, events and row actions start
 * another screen and finish this one.
 */
package com.beldera.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Month extends Activity {

    private static final String TAG = "CAL_ACT_MON";
    private CalendarDataSource calendarDS;
    private Date currentDate;
    /**
     * Created in onCreate. Both the list's touch listener and the activity's onTouchEvent feed it,
     * so both paths share one fling handler.
     */
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.month);
        Utils.setOrientation(this);

        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView) this.findViewById(R.id.ad);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        calendarDS = new CalendarDataSource(this);
        calendarDS.open();

        // Initialize the current date with today.
        currentDate = new Date();

        // Populate current date with saved instance state
        if (savedInstanceState != null) {
            // Read as a Serializable first, as onSaveInstanceState writes it, with getString as a
            // second attempt.
            String dateString = (String) savedInstanceState.getSerializable("date");
            if (dateString == null) {
                dateString = savedInstanceState.getString("date");
            }
            currentDate = Utils.parseToDate(dateString, currentDate);
        }

        Bundle extras = getIntent().getExtras();

        // Applied after the saved-state restore, so the intent's date wins.
        if (extras != null) {
            String date = extras.getString("date");
            if (date != null) {
                currentDate = Utils.parseToDate(date, currentDate);
            }
        }

        // currentDate is final for this creation at this point, so the label shows the resolved
        // month.
        updateMonthLabel();

        Button button = (Button) findViewById(R.id.daybutton);

        final Activity month = this;

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent i = new Intent(month, Today.class);
                // Put the current date in the intent
                i.putExtra("date", Utils.dateToString(new java.util.Date()));
                startActivity(i);
                finish();
            }

        });

        button = (Button) findViewById(R.id.eventbutton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(month, Events.class);
                // Put the current date in the intent
                i.putExtra("date", Utils.dateToString(currentDate));
                startActivity(i);
                finish();
            }

        });

        Button leftbutton = (Button) findViewById(R.id.leftbutton);
        leftbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                previousMonth();
            }

        });

        Button rightbutton = (Button) findViewById(R.id.rightbutton);
        rightbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                nextMonth();
            }

        });

        fillData(currentDate);

        // A fling counts only if the finger moved more than MAJOR_MOVE pixels horizontally and the
        // horizontal speed exceeds the vertical. For example, a move of 80 px with velocityX 500
        // and velocityY 100 passes and goes to the previous month, because velocityX is positive.
        // A 40 px move returns false.
        gestureDetector =
                new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        boolean result = false;
                        int xDiff = (int) (e2.getX() - e1.getX());
                        if (Math.abs(xDiff) > MAJOR_MOVE && Math.abs(velocityX) > Math.abs(velocityY)) {
                            // Horizontal pan is greater than vertical
                            if (velocityX > 0) {
                                previousMonth();
                            } else {
                                nextMonth();
                            }
                            // previousMonth and nextMonth already reload the list, so a fling
                            // queries the month's events twice.
                            fillData(currentDate);
                            result = true;
                        }

                        return result;
                    }
                });


        // The list consumes touches before the activity sees them, so they are forwarded here to
        // make flings work over the list. When the detector returns false, the ListView still
        // handles the touch itself, so normal scrolling continues.
        View list = findViewById(R.id.list);
        list.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

    }

    // ---------------------------------------------------------------------
    // Section - UI
    // ---------------------------------------------------------------------
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the activity treats every touch that reaches it as handled.
        gestureDetector.onTouchEvent(event);

        return true;
    }

    private void updateMonthLabel() {
        TextView monthLabelText = (TextView) findViewById(R.id.monthlabel);
        monthLabelText.setText(Utils.getMonthAndYear(currentDate));
    }

    private void fillData(
            final Date date) {

        ListView lv = (ListView) findViewById(R.id.list);
        // Queries the events of the month containing the given date and binds them with the
        // month_item row layout.
        List<EventBean> events = calendarDS.getEventsForMonth(date);

        Utils.fillListData(this, lv, events, R.layout.month_item);

        final Activity month = this;

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Open the day view for the clicked event's date

                @SuppressWarnings("unchecked") HashMap<String, String> map =
                        (HashMap<String, String>) parent.getItemAtPosition(position);
                // The row's "fulldate" string becomes the "date" extra for Today as is.
                String fullDate = map.get("fulldate");

                Intent i = new Intent(month, Today.class);

                // Put the data in the intent
                i.putExtra("date", fullDate);
                startActivity(i);
                finish();

            }
        });

    }


    // ---------------------------------------------------------------------
    // Section - Lifecycle helper
    // ---------------------------------------------------------------------


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("date", Utils.dateToString(currentDate));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (calendarDS != null) {
            calendarDS.close();
        }
    }


    // ---------------------------------------------------------------------
    // Section - Navigation helper
    // ---------------------------------------------------------------------
    private void previousMonth() {
        // Steps back one month and undoes the step if the year drops below 2015. For example, Jan
        // 2015 goes to Dec 2014, which is then restored to Jan 2015. Calendar.add clamps the day
        // of month, so Mar 31 2016 becomes Feb 29 2016. The label and list are refreshed even when
        // the step was undone.
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        c.add(Calendar.MONTH, -1);
        if (c.get(Calendar.YEAR) < 2015) {
            c.add(Calendar.MONTH, 1);
        }
        currentDate = c.getTime();
        updateMonthLabel();
        fillData(currentDate);

    }

    /**
     * Steps forward one month and undoes the step if the year goes past 2016. For example, Dec
     * 2016 goes to Jan 2017 and then back to Dec 2016.
     */
    private void nextMonth() {
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        c.add(Calendar.MONTH, 1);
        if (c.get(Calendar.YEAR) > 2016) {
            c.add(Calendar.MONTH, -1);
        }
        currentDate = c.getTime();
        updateMonthLabel();
        fillData(currentDate);
    }

    /**
     * The minimum horizontal distance, in MotionEvent x units (pixels), for onFling to treat a
     * gesture as a month change.
     */
    static final int MAJOR_MOVE = 60;


}
