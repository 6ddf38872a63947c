/*
 * Downloads two yearly calendar CSV files for a city and country and inserts one "events" row per
 * day, then marks festival days from a bundled festivals CSV. load runs both downloads in order,
 * reports progress to the LoadDataAsync it is given, and returns 0 on success or 1 if a URL or I/O
 * step fails. The festival pass must come after both inserts because it only updates rows that
 * already exist for a date. deleteAll clears the table, and LoadDataAsync calls it before load.
 */
package com.beldera.calendar.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.melnemex.common.db.CSVUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarDAO {

	private SQLiteDatabase database;
	
	public CalendarDAO(SQLiteDatabase database) {
		this.database = database; 
	}
	
	public int load(String city, String country, final LoadDataAsync loadDataAsync) {
		InputStream inputStream = null;
		int ret = 0;
		try {
			// The file key is country then city, with spaces removed and lower-cased; for example
			// "United States" and "New York" give "unitedstatesnewyork".
			String key = (country + city).replace(" ", "").toLowerCase(); 
			URL calendar2015 = new URL("http://storage.example/calendar2015/" + key + ".csv");
			 URLConnection ucon = calendar2015.openConnection();
			 inputStream = ucon.getInputStream();
			// The index (1 for the first year, 2 for the second) scales the progress value
			// reported in loadCalendar.
			loadCalendar(loadDataAsync, inputStream, 1);
			
			URL calendar2016 = new URL("http://storage.example/calendar2016/" + key + ".csv");
			ucon = calendar2016.openConnection();
			 inputStream = ucon.getInputStream();
			 loadCalendar(loadDataAsync, inputStream, 2);

			// Rows that do not have exactly two columns are skipped, and a date with no events row
			// changes nothing.
			CSVUtils.foreachcsvrow("/com/beldera/calendar/dao/festivals.csv",new CSVUtils.CsvCallback(){
				public void handle(int counter, String ... cols) {
					if(cols.length==2){
						ContentValues values = new ContentValues();
						// The dates are parsed from MM/dd/yy and reformatted to the yyyy-MM-dd
						// form that loadCalendar stores in caldate, so "01/14/16" matches the row
						// "2016-01-14".
						SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
						Date date = null;
						try {
							date = sdf.parse(cols[0]);
						} catch (ParseException e) {
							return;
						}
						SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
						values.put("festival", cols[1]);
						database.update("events", values, "caldate=?", new String[]{sdfs.format(date)});						
					}
				}				
			});
			
		} catch (MalformedURLException e) {
			// Any rows inserted before the failure stay in the table, and the caller sees only the
			// value 1.
			ret = 1;
		} catch (IOException e) {
			ret = 1;			
		} finally {
			if(inputStream != null)
			try {
				// A failure while closing is ignored and does not change ret.
				inputStream.close();
			} catch (IOException e) {
			}
		}

		return ret;
	}

	/**
	 * Inserts one events row per CSV row that has at least 16 columns. Columns 0 to 15 map to
	 * caldate and the fifteen named fields in order, and any extra columns are ignored.
	 */
	private void loadCalendar(final LoadDataAsync loadDataAsync,
			InputStream inputStream, final int index) {
		
		CSVUtils.foreachcsvrow(inputStream, new CSVUtils.CsvCallback() {
			
			public void handle(int counter, String... cols) {
				// Null or short rows are skipped without being inserted.
				if(cols == null || cols.length < 16){
					return;
				}
				ContentValues values = new ContentValues();
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
				Date date = null;
				try {
					date = sdf.parse(cols[0]);
				} catch (ParseException e) {
					// A row whose first column is not a MM/dd/yy date is skipped.
					return;
				}
				SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd");
				values.put("caldate", sdfs.format(date));
				values.put("masa", cols[1]);
				values.put("paksha", cols[2]);
				values.put("tithi", cols[3]);
				values.put("rahu", cols[4]);
				values.put("amrita", cols[5]);
				values.put("gulika", cols[6]);
				values.put("yama", cols[7]);
				values.put("abijith", cols[8]);
				values.put("duru", cols[9]);
				values.put("varjyam", cols[10]);
				values.put("nakshatra", cols[11]);
				values.put("yoga", cols[12]);
				values.put("karana", cols[13]);
				values.put("sunrashi", cols[14]);
				values.put("moonrashi", cols[15]);
				database.insert("events", null, values);
				// The value uses integer division, so index 2 and counter 100 give 2*100/8 = 25.
				loadDataAsync.publishProg(index*counter/8);

			}
		});
	}
	
	/**
	 * With no where clause, every events row is removed.
	 */
	public void deleteAll() {
		database.delete("events", null, null);
	}

}
