/*
 * Static helpers for dates and list screens: month and day formatting, yyyy-MM-dd conversion both
 * ways, month start and end, binding EventBean lists to a ListView through SimpleAdapter, and
 * locking portrait orientation. Each SimpleDateFormat is created per call with the default locale
 * and time zone.
 */
package com.beldera.calendar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Utils {
	private static final String DATE_FORMAT = "d";
	private static final String DAY_FORMAT = "EEE";
	
	/**
	 * Parallel arrays: the nth key fills the nth view id, so order and length must match;
	 * "fulldate" is put in each row map but has no view here.
	 */
	static final String[] MAPPING_FROM = new String[] {"day", "date", "tithi", "paksha", "event", "month" };
	static final int[] MAPPING_TO = new int[] {R.id.item_day, R.id.item_date, R.id.item_tithi, R.id.item_paksha, R.id.item_event, R.id.item_month};
	

	public static String getMonth(Date date) {	
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM");
		return dateFormat.format(date);
	}
	
	public static String getMonthAndYear(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
		return dateFormat.format(date);
	}

	public static String getDay(Date date) {
		// Day of month without padding, e.g. 2016-01-09 gives "9".
		return Integer.toString(date.getDate());

	}

	public static Date getFirstDayOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		Date firstDay = c.getTime();

		return firstDay;
	}
	
	/**
	 * Steps forward a month, back to its 1st, then back one day: 2016-02-10 becomes 2016-03-10,
	 * then 2016-03-01, then 2016-02-29. Time of day is kept.
	 */
	public static Date getLastDayofMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DATE, 1);
		c.add(Calendar.DATE, -1);
		Date lastDay = c.getTime();
		
		return lastDay;
	}

	/**
	 * A null string returns null, not defaultDate; only a parse failure yields defaultDate.
	 */
	public static Date parseToDate(String string, Date defaultDate) {
		Date date = null;
		if (string != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");

			try {
				date = dateFormat.parse(string);
			} catch (ParseException e) {
				date = defaultDate;
			}
		}

		return date;
	}
	
	
	
	public static String dateToString(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(date);
	}

	/**
	 * id is the row layout; a null events list binds an empty adapter.
	 */
	public static void fillListData(Activity activity, ListView lv, List<EventBean> events, int id) {
		final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		final SimpleDateFormat dayFormat = new SimpleDateFormat(DAY_FORMAT);
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String, String>>();
		if(events != null) {
			for (EventBean event : events) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("date", dateFormat.format(event.getDate()));
				map.put("day", dayFormat.format(event.getDate()));
				// Tithis are comma-joined on one line while festivals go one per line.
				map.put("tithi", renderList(event.getTithi(), ", "));
				map.put("paksha", event.getPaksha());
				map.put("event", renderList(event.getFestivals(), "\n"));
				map.put("fulldate", Utils.dateToString(event.getDate()));
				map.put("month", Utils.getMonth(event.getDate()));
				fillMaps.add(map);
			}	
		}


		

		SimpleAdapter adapter = new SimpleAdapter(activity, fillMaps, id,
				MAPPING_FROM, MAPPING_TO);
		lv.setAdapter(adapter);
	}

	/**
	 * Delimiter only between elements; null gives an empty string.
	 */
	private static String renderList(String[] array, String delimiter) {
		StringBuilder sb = new StringBuilder();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				sb.append(array[i]);
				if (i + 1 < array.length) {
					sb.append(delimiter);
				}
			}
		}
		return sb.toString();
	}
	
	
	/**
	 * Tablet detection is disabled; always returns false.
	 */
	public static boolean isTablet(Activity activity) {
		activity.getResources().getConfiguration();
		return false;
	}
	
	
	/**
	 * Portrait is forced whenever isTablet reports false.
	 */
	public static void setOrientation(Activity activity) {
		boolean isTablet = isTablet(activity);
		if(!isTablet) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
