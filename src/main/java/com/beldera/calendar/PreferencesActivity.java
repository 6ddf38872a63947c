/*
 * Lets the user choose a country and a city from lists read through PreferencesDAO. The chosen
 * pair is saved, and calendar data is then loaded in the background behind a progress dialog. The
 * country spinner is filled once in onCreate. Each country selection rebuilds the city spinner's
 * adapter from that country's cities. Saving reads the "text1" value of both selections, stores
 * them, and runs LoadDataAsync with city then country. Both DAOs share the database of one
 * CalendarDataSource, which is opened in onCreate and closed by cleanUp on destroy.
 */
package com.beldera.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.beldera.calendar.dao.CalendarDAO;
import com.beldera.calendar.dao.LoadDataAsync;
import com.beldera.calendar.dao.PreferencesDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferencesActivity extends Activity {
	
	private Spinner country;
	private Spinner city;
	private Button save;
	private PreferencesDAO prefDAO;
	private CalendarDataSource calendarDS;
	private OnCountrySelectedListener listener;
	private OnSaveListener saveListener;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preferences);
		Utils.setOrientation(this);
		
		calendarDS = new CalendarDataSource(getApplicationContext());
		calendarDS.open();
		// The DAO uses the data source's open database, so it is usable only until cleanUp closes
		// calendarDS.
		prefDAO = new PreferencesDAO(calendarDS.getDatabase());
		
		country = (Spinner) findViewById(R.id.country);
		city = (Spinner) findViewById(R.id.city);		
		save = (Button) findViewById(R.id.savePreferences);
		
		List<String> countries = prefDAO.getCountries();
		// Each list entry is a one-key map. The adapter copies the "text1" value into the
		// R.id.text1 view of the prefspinneritem row.
		SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), toMapList(countries), R.layout.prefspinneritem,
				new String [] {"text1"}, new int [] { R.id.text1});
		adapter.setDropDownViewResource(R.layout.prefspinneritem);
		// Treats every bound view as a CheckedTextView, clears its check mark and sets the text.
		// Returning true tells SimpleAdapter to skip its default binding.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				CheckedTextView tv = (CheckedTextView)view;
				tv.setChecked(false);
				tv.setText(textRepresentation);
				return true;
			}
		});
		
		country.setAdapter(adapter);
		
		// Holds the city spinner, so choosing a country refills the cities. A Spinner reports its
		// initial selection after an adapter is set, which fills the cities for the first country
		// without a tap.
		listener = new PreferencesActivity.OnCountrySelectedListener(getApplicationContext(), prefDAO, city);
		
		country.setOnItemSelectedListener(listener);		
		
		// Gets a CalendarDAO over the same database that the background loader will write through.
		saveListener = new PreferencesActivity.OnSaveListener(city, country, this, new CalendarDAO(calendarDS.getDatabase()));
		
		save.setOnClickListener(saveListener);
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanUp();
	}

	/**
	 * Closes the data source first, then drops the country listener's references to the DAO,
	 * spinner and context.
	 */
	public void cleanUp() {
		if (calendarDS != null) {
			calendarDS.close(); 
		}
		if (listener != null) {
			listener.cleanUp();
		}
	}
	
	/**
	 * Wraps each string in its own map under "text1", keeping order. For example, ["A","B"]
	 * becomes [{text1=A},{text1=B}], and an empty list gives an empty list.
	 */
	private static List<Map<String, String>> toMapList(List<String> list) {
		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		for(String text : list) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("text1", text);
			mapList.add(map);
		}
		return mapList;
	}	
	
	public static class OnCountrySelectedListener implements AdapterView.OnItemSelectedListener {
		
		private Context context;
		private PreferencesDAO prefDAO;
		private Spinner city;
		
		public OnCountrySelectedListener(Context context, PreferencesDAO prefDAO, Spinner city) {
			this.context = context;
			this.prefDAO = prefDAO; 
			this.city = city;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Reload the city list for the selected country
			@SuppressWarnings("unchecked")
			Map<String, String> texts = (Map<String, String>) parent.getItemAtPosition(pos);
	
			// The selected country's display text is the key used to look up its cities.
			String country = texts.get("text1");
			List<String> cities = prefDAO.getCities(country);
			
			SimpleAdapter adapter = new SimpleAdapter(context, toMapList(cities), R.layout.prefspinneritem,
					new String [] {"text1"}, new int [] { R.id.text1});
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				
				public boolean setViewValue(View view, Object data, String textRepresentation) {
					CheckedTextView tv = (CheckedTextView)view;
					tv.setChecked(false);
					tv.setText(textRepresentation);
					return true;
				}
			});
			
			// Setting a new adapter replaces the whole city list, so the previous city choice is
			// discarded.
			city.setAdapter(adapter);
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			city.setSelected(false);
		}
		
		public void cleanUp() {
			city = null;
			prefDAO = null;
			context = null;
		}

	}
	
	
	
	public static class OnSaveListener implements View.OnClickListener {
		
		private Spinner city;
		private Spinner country;
		private PreferencesActivity activity;
		private CalendarDAO calendarDAO;
		
		public OnSaveListener(Spinner city, Spinner country, PreferencesActivity activity, CalendarDAO calendarDAO) {
			this.city = city;
			this.country = country;
			this.activity = activity;
			this.calendarDAO = calendarDAO;
		}
		
	
		@Override
		public void onClick(View v) {
			// Built on every click but shown only when both selections are present.
			ProgressDialog dialog = new ProgressDialog(activity, AlertDialog.THEME_TRADITIONAL);		
			// The plain "text1" values for city and country are what is stored and what the loader receives.
			String c = getStringFromSpinner(city);
			String co = getStringFromSpinner(country);
			// getSelectedItem returns null when a spinner has no items, so saving needs both
			// spinners to hold a selection.
			if  (c != null && co != null) {
				PreferencesDAO.setPreferences(activity, c, co);
				dialog.setMessage("Loading 2016 Calendar Data ... ");			
			    dialog.setCancelable(false);			    
			    dialog.setIndeterminate(false);
			    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			    dialog.show();
				LoadDataAsync task = new LoadDataAsync(activity, this.calendarDAO, dialog);
				// The arguments go in as city first, then country, the order LoadDataAsync
				// receives them.
				task.execute(c, co);			
			} else {
				Toast.makeText(activity, "Please select a region and city", 3000).show();
			}

		}
		
		private String getStringFromSpinner(Spinner s) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = ((Map<String, String>)s.getSelectedItem());
			// Yields null when nothing is selected, which onClick treats as a missing choice.
			return map != null ? map.get("text1"): null;
		}
		
	}

}
