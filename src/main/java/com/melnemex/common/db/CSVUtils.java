/*
 * Reads CSV text line by line, skipping the first line, and passes each later line to a callback
 * as comma-split fields with a zero-based row index. A read error is logged and stops the loop;
 * the reader is closed either way.
 */
package com.melnemex.common.db;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CSVUtils {

	private final static String TAG = "CSVUtils";
	
	public interface CsvCallback {
		//index should start with 0
		void handle(int index, String... cols);
	}
	
	public static void foreachcsvrow(String name, CsvCallback callback){
		// The name is resolved relative to this class's package unless it starts with '/'.
		InputStream stream = CSVUtils.class.getResourceAsStream(name);
		foreachcsvrow(stream, callback);
	}
	
	public static void foreachcsvrow(InputStream stream, CsvCallback callback){
		String line;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(stream));
			reader.readLine(); //skipping first line, which is for headings
			line = reader.readLine();
			int count = 1;
			while (line != null) {
				// A plain split, so a comma inside quotes still separates fields, and trailing
				// empty fields are dropped.
				String[] words = line.split(",");
				callback.handle(count - 1, words);
				line = reader.readLine();
				count++;
			}
		} catch (IOException e) {
			Log.e(TAG, "Unable to load data", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(TAG, "Unable to close reader", e);
				}
			}
		}
	}
}
