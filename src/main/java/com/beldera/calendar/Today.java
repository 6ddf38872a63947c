/*
 * Shows one day's calendar entry for the chosen city. It takes the date from saved state, then
 * from the launching intent, clamps it into 2015–2016, reads that day's record from
 * CalendarDataSource, fills the layout's text views and posts a moon-and-star animation. If no
 * city is set, the 2016 data flag is off, the database holds too few records or the day lookup
 * throws, control passes to PreferencesActivity and this activity finishes. Moving to another day,
 * the month view or the events list starts a new activity with the date as a yyyy-MM-dd extra and
 * finishes this one. The data source opened in onCreate is closed in onDestroy.
 */
package com.beldera.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.beldera.calendar.dao.PreferencesDAO;
import com.beldera.calendar.widgets.MoonWidget;
import com.beldera.calendar.widgets.StarWidget;

import java.util.Calendar;
import java.util.Date;

public class Today extends Activity {
	/**
	 * Key for both intent extras and the saved-instance bundle; the value written is always a
	 * yyyy-MM-dd string from Utils.dateToString.
	 */
	public static final String BUNDLE_KEY_DATE = "date";

	/**
	 * Day on screen; the month, events and swipe handlers read it to build the next intent, and
	 * onSaveInstanceState writes it out.
	 */
	private Date currentDate;
	/**
	 * Assigned only on the path that builds the layout.
	 */
	private GestureDetector gestureDetector;

	private AnimationDrawable animation;

	private MoonWidget moonWidget;
	private StarWidget[] stars;

	private CalendarDataSource calendarDataSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Utils.setOrientation(this);

		String city = PreferencesDAO.getCurrentCity(this);
		boolean dataloaded = PreferencesDAO.is2016Loaded(this);

		// Both a city and the loaded-data flag are required before any database work starts.
		if (city == null || !dataloaded) {
			Intent i = new Intent(this, PreferencesActivity.class);
			startActivity(i);
			finish();

		} else {

			// Starts at the current time; saved state is applied first and the intent extra
			// second, so a date passed in by a swipe or another screen wins over restored state.
			currentDate = new Date();
			if (savedInstanceState != null) {
				String dateString = (String) savedInstanceState
						.getSerializable(BUNDLE_KEY_DATE);
				if (dateString == null)
					savedInstanceState.getString(BUNDLE_KEY_DATE);
				// An unparseable string leaves the current time in place.
				currentDate = Utils.parseToDate(dateString, currentDate);
			}

			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String dateString = bundle.getString(BUNDLE_KEY_DATE);
				if (dateString != null) {
					currentDate = Utils.parseToDate(dateString, currentDate);
				}
			}

			// Any year after 2016 becomes 1 January 2016 and any year before 2015 becomes 1
			// January 2015, e.g. 2017-03-10 becomes 2016-01-01; dates inside 2015–2016 pass
			// unchanged.
			Calendar temp = Calendar.getInstance();
			temp.setTime(currentDate);
			if (temp.get(Calendar.YEAR) > 2016) {
				temp.set(2016, 0, 1);
				currentDate = temp.getTime();
			}
			
			if(temp.get(Calendar.YEAR) < 2015) {
				temp.set(2015, 0, 1);
				currentDate = temp.getTime();
			}

			
			
			calendarDataSource = new CalendarDataSource(this);
			calendarDataSource.open();

			// Fewer than 300 stored records sends the user to preferences instead of building the
			// screen.
			if(calendarDataSource.getRecordsInDatabase() < 300) {
				gotoPreferences();
			} else {
			
			setContentView(R.layout.today);
			
			// Inside the anonymous listeners `this` is the listener, so this reference supplies
			// the activity to the Intent constructors.
			final Today today = this;

			AdView adView = (AdView) this.findViewById(R.id.ad);
			ImageView img = (ImageView) findViewById(R.id.moon);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			moonWidget = new MoonWidget(img, 100, getApplicationContext());

			// star1 animates between:
			// 1-->100; --> 2 200 --> 3 300 --> 4 400 --> 5 500 --> 4 400
			// --> 3 300 --> 2 200--> 1 100
			
			stars = new StarWidget[3];
			stars[0] = new StarWidget((ImageView) findViewById(R.id.star1),
					getApplicationContext());
			stars[0].setRange(1, 100, 2, 200, 3, 300, 4, 400, 5, 500, 4, 400, 3,
					300, 2, 200, 1, 100);

			// The three stars get identical ranges except for the second argument (100, 500,
			// 1000).
			stars[1] = new StarWidget((ImageView) findViewById(R.id.star2),
					getApplicationContext());
			stars[1].setRange(1, 500, 2, 200, 3, 300, 4, 400, 5, 500, 4, 400, 3,
					300, 2, 200, 1, 100);

			stars[2] = new StarWidget((ImageView) findViewById(R.id.star3),
					getApplicationContext());
			stars[2].setRange(1, 1000, 2, 200, 3, 300, 4, 400, 5, 500, 4, 400,
					3, 300, 2, 200, 1, 100);

			// Painting runs before the listeners are attached; a failed lookup inside it finishes
			// the activity via gotoPreferences.
			paintScreen(currentDate);

			Button button = (Button) findViewById(R.id.monthbutton);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(today, Month.class);
					i.putExtra(BUNDLE_KEY_DATE,
							Utils.dateToString(currentDate));
					startActivity(i);
					finish();
				}
			});

			Button eventsButton = (Button) findViewById(R.id.eventbutton);
			eventsButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(today, Events.class);
					i.putExtra(BUNDLE_KEY_DATE,
							Utils.dateToString(currentDate));
					startActivity(i);
					finish();
				}
			});

			gestureDetector = new GestureDetector(this,
					new SimpleOnGestureListener() {
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							// A fling counts only with more than 60 px of horizontal travel and
							// more horizontal than vertical speed; positive velocityX moves back a
							// day, otherwise forward. From 2016-01-01 a leftward fling starts a
							// new Today with "2016-01-02"; that activity's onCreate applies the
							// year clamp.
							final int SWIPE_MIN_DISTANCE = 60;
							boolean result = false;

							int dx = (int) (e2.getX() - e1.getX());
							if (Math.abs(dx) > SWIPE_MIN_DISTANCE
									&& Math.abs(velocityX) > Math
											.abs(velocityY)) {
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(currentDate);

								if (velocityX > 0) {
									calendar.add(Calendar.DATE, -1);
								} else {
									calendar.add(Calendar.DATE, 1);
								}
								Intent i = new Intent(today, Today.class);
								i.putExtra(BUNDLE_KEY_DATE,
										Utils.dateToString(calendar.getTime()));
								startActivity(i);
								finish();
								result = true;
							}
							return result;
						}
					});

			ScrollView scrollView = (ScrollView) findViewById(R.id.ScrollView);
			// The ScrollView takes touches itself, so each one is forwarded to the gesture
			// detector; returning its result lets unconsumed events keep scrolling.
			scrollView.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
			}

			

		}
	}
	
	/**
	 * Shared exit for a too-small database and a failed day lookup: shows a toast, opens
	 * preferences and finishes this activity.
	 */
	private void gotoPreferences() {
		
		Toast toast = Toast.makeText(this, 
				"Error reading preferences. Please check network connections", 300);
		toast.show();
		
		Intent i = new Intent(this, PreferencesActivity.class);
		startActivity(i);
		finish();
		
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles touches that reach the activity outside the scroll view and reports each as
		// consumed.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as a string; onCreate reads it back with getSerializable and a String cast.
		outState.putSerializable(BUNDLE_KEY_DATE,
				Utils.dateToString(currentDate));
	}

	private void paintScreen(Date date) throws RuntimeException {

		TextView day = (TextView) findViewById(R.id.Day);
		TextView tithi = (TextView) findViewById(R.id.Tithi);

		TextView month = (TextView) findViewById(R.id.Month);

		TextView lunarmonth = (TextView) findViewById(R.id.LunarMonth);

		TextView festival = (TextView) findViewById(R.id.Festival);

		EventBean e;
		// Any exception from the lookup stops painting and leaves for preferences.
		try {
			e = calendarDataSource.getEvent(date);
		} catch (Exception e1) {
			gotoPreferences();
			return;
		}

		day.setText(Utils.getDay(e.getDate()));
		// Multiple tithis are joined with <br/> and turned back into plain text by Html.fromHtml,
		// so each lands on its own line; trim drops surrounding whitespace.
		String tithiStr = Html.fromHtml(toHTML(e.getTithi())).toString();
		tithiStr = tithiStr.trim();
		String shortPaksha = e.getPaksha();
		tithi.setText(shortPaksha + ", " + tithiStr);

		month.setText(Utils.getMonth(e.getDate()));
		lunarmonth.setText(e.getMasa());

		// The festival block is hidden entirely when the record lists no festivals.
		View holidayContainer = findViewById(R.id.holidayContainer);
		String[] festivals = e.getFestivals();
		if (festivals != null && festivals.length > 0) {
			festival.setText(Html.fromHtml(toHTML(festivals)));
			holidayContainer.setVisibility(View.VISIBLE);
		} else {
			holidayContainer.setVisibility(View.GONE);
		}

		// AMRITA KALA

		TextView tv = (TextView) findViewById(R.id.AmritKal);
		tv.setText(e.getAmrita());

		tv = (TextView) findViewById(R.id.RahuKal);
		tv.setText(e.getRahu());

		tv = (TextView) findViewById(R.id.Yama);
		tv.setText(e.getYama());

		tv = (TextView) findViewById(R.id.GuliKal);
		tv.setText(e.getGulika());

		// PANCANGA

		tv = (TextView) findViewById(R.id.Nakshatra);
		tv.setText(e.getNakshatra());

		tv = (TextView) findViewById(R.id.Karana);
		tv.setText(e.getKarana());

		tv = (TextView) findViewById(R.id.Rashi);
		tv.setText(e.getMoonRashi());

		tv = (TextView) findViewById(R.id.Yoga);
		tv.setText(e.getYoga());
		
		
		tv = (TextView) findViewById(R.id.Varjyam);
		tv.setText(e.getVarjyam());

		// Frame range for the moon: shukla paksha runs from 1 to moonIndex, krishna paksha shifts
		// to 15 through 14 + moonIndex, capped at 28. Krishna with index 10 gives 15 to 24; index
		// 16 gives 30, capped to 28.
		int indexStart = 1;
		int indexEnd = e.getMoonIndex();

		if (e.isKrishnaPaksha()) {
			indexStart = 15;
			indexEnd = 14 + indexEnd;
		}

		if (indexEnd > 28) {
			indexEnd = 28;
		}

		final View rootView = findViewById(android.R.id.content);

		MoonAnimator moonAnimator = new MoonAnimator(moonWidget, indexStart, indexEnd);
		moonAnimator.setStars(stars);
		// Posting queues the animation to run later on the UI thread instead of inside
		// paintScreen.
		rootView.post(moonAnimator);

	}

	/**
	 * Puts <br/> between elements but not after the last; null or empty input gives an empty
	 * string.
	 */
	private String toHTML(String[] strings) {
		StringBuffer buffer = new StringBuffer();
		if (strings != null) {
			for (int i = 0; i < strings.length; i++) {
				buffer.append(strings[i]);
				if (i < strings.length - 1) {
					buffer.append("<br/>");
				}

			}
		}
		return buffer.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing date extra repaints today; an unparseable one repaints the current time.
		String dateString = data.getExtras().getString(BUNDLE_KEY_DATE);
		if (dateString != null) {
			Date dt = new Date();
			Date d = Utils.parseToDate(dateString, dt);
			paintScreen(d);
		} else {
			paintScreen(new Date());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate left for preferences before opening the source.
		if (calendarDataSource != null)
			calendarDataSource.close();
	}

	/**
	 * Runnable that starts the moon animation and then every star's; setStars must be called
	 * before run, since run iterates starWidgets.
	 */
	public static class MoonAnimator implements Runnable {
		public void setStars(StarWidget... stars) {
			this.starWidgets = stars;
		}

		private StarWidget[] starWidgets;
		private MoonWidget moonWidget;
		private int[] sequence;

		/**
		 * paintScreen passes the start and end frame index as the sequence.
		 */
		public MoonAnimator(MoonWidget moonWidget, int... sequence) {
			this.moonWidget = moonWidget;
			this.sequence = sequence;

		}

		@Override
		public void run() {
			moonWidget.animate(sequence);

			for (StarWidget star : starWidgets) {
				star.animate();
			}

		}

	}
}
