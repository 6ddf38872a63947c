/*
 * Uses two stores. The first is the SQLite city table, filled from a bundled cities.csv and
 * queried for sorted, distinct countries and the cities in each. The second is a private
 * SharedPreferences file holding the chosen city and country and a loaded flag for each year. The
 * instance methods use the database passed to the constructor, while the static preference methods
 * need only an Activity, so screens can read them without a database.
 */
package com.beldera.calendar.dao;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnemex.common.db.CSVUtils;

import java.util.ArrayList;
import java.util.List;

public class PreferencesDAO {

	/**
	 * Every static preference method reads or writes this same preferences file.
	 */
	private static final String PREFS_NAME = "HINDUCALENDAR";
	private static final String CITY = "city";
	private static final String COUNTRY = "country";
	/**
	 * The year strings serve as boolean keys in the preferences file.
	 */
	private static final String YEAR_2014 = "2014";
	private static final String YEAR_2013 = "2013";
	private static final String YEAR_2015 = "2015";
	private static final String YEAR_2016 = "2016";

	private SQLiteDatabase database;

	public PreferencesDAO(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Each row is expected to have at least three columns: country, an optional prefix, and a city
	 * name. For example, ["India","","Pune"] stores "Pune", while ["X","A","B"] stores "A-B".
	 * Calling this again inserts the rows a second time, and the queries below use distinct, so
	 * the repeats are not returned.
	 */
	public void loadData() {
		
		CSVUtils.foreachcsvrow("/com/beldera/calendar/dao/cities.csv",new CSVUtils.CsvCallback(){

			public void handle(int counter, String... cols) {
				ContentValues values = new ContentValues();
				if (cols[1].length()==0){
					values.put("city", cols[2]);					
				} else {
					values.put("city", cols[1] + "-" + cols[2]);
				}
				values.put("country", cols[0]);
				database.insert("city", null, values);						
			}});

	}

	public List<String> getCountries(){
		
		// If the table is empty, count is 0, so the loop never reads and an empty list is
		// returned.
		Cursor cursor = database.rawQuery("select distinct country from city ORDER BY country",null);
		int count = cursor.getCount();
		List<String> countries = new ArrayList<String>();
		cursor.moveToFirst();
		for (int i=0; i<count; i++){
			countries.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return countries;
	}

	public List<String> getCities(String country){
		// The country is bound through the placeholder and must match exactly, including the "-"
		// form stored for city names.
		Cursor cursor = database.rawQuery("select distinct city from city where country=? ORDER BY city",new String[]{country});
		int count = cursor.getCount();
		List<String> cities = new ArrayList<String>();
		cursor.moveToFirst();
		for (int i=0; i<count; i++){
			cities.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return cities;
	}
	
	public static String getCurrentCity(Activity activity) {
		return getPref(activity, CITY);
	}

	public static String getCurrentCountry(Activity activity) {
		return getPref(activity, COUNTRY);
	}

	/**
	 * Returns null for a key that was never written, for example before setPreferences has run.
	 */
	public static String getPref(Activity activity, String pref){
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(pref, null);		
	}

	public static void set2013Loaded(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(YEAR_2013, true);
		// commit writes synchronously, and its boolean result is not checked.
		editor.commit();
	}
	
	public static boolean is2013Loaded(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The flag defaults to false when it has never been set.
		return settings.getBoolean(YEAR_2013, false);
	}

	public static void set2014Loaded(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(YEAR_2014, true);
		editor.commit();
	}

	public static boolean is2014Loaded(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(YEAR_2014, false);
	}

	public static void set2015Loaded(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(YEAR_2015, true);
		editor.commit();
	}

	public static boolean is2015Loaded(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(YEAR_2015, false);
	}

	public static void set2016Loaded(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(YEAR_2016, true);
		editor.commit();
	}

	public static boolean is2016Loaded(Activity activity) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(YEAR_2016, false);
	}

	/**
	 * City and country are written together in a single commit.
	 */
	public static void setPreferences(Activity activity, String city, String country) {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(CITY, city);
		editor.putString(COUNTRY, country);
		editor.commit();
	}

}
