/*
 * Finds a drawable's resource id by reading the static field of that name on the generated
 * R.drawable class through reflection; any failure, such as an unknown name, is logged and 0 is
 * returned.
 */
package com.melnemex.common.bitmap;

import android.util.Log;

import com.beldera.calendar.R;

import java.lang.reflect.Field;

public class ResourceIdExtractorImpl implements ResourceIdExtractor {

	private static final String TAG = "resourceidextractor";
	
	@Override
	public int getDrawableId(String name) {
		int id = 0;
			try {
				Field field = R.drawable.class.getField(name);
				id = field.getInt(null);
			} catch (Exception e) {
				Log.e(TAG, "Unable to get drawable for " + name + ", " + e.getMessage());
			}
			return id;
	}

}
