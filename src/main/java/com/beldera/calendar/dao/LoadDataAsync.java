/*
 * Runs the calendar download off the UI thread with a progress dialog. doInBackground clears
 * events and calls CalendarDAO.load with params[0] as the city and params[1] as the country,
 * passing itself so load can report progress through publishProg. onPostExecute dismisses the
 * dialog and shows a success or failure alert, recording the 2016 flag only on success.
 */
package com.beldera.calendar.dao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.beldera.calendar.Today;

public class LoadDataAsync extends AsyncTask<String, Integer, Integer> {

	CalendarDAO calendarDAO;
	Activity activity;
	ProgressDialog progressDialog;
	public LoadDataAsync(Activity activity, CalendarDAO calendarDAO, ProgressDialog progressDialog) {
		this.activity = activity;
		this.calendarDAO = calendarDAO;
		this.progressDialog = progressDialog;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		// Old rows are deleted before loading, even when the load then fails.
		calendarDAO.deleteAll();
		return calendarDAO.load(params[0], params[1], this);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		progressDialog.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		// Only 0 counts as success, and only then is the 2016 flag written.
		if(result==0){
			PreferencesDAO.set2016Loaded(activity);
			builder.setTitle("Calendar Initialized");
		} else {
			builder.setTitle("Calendar Initialization Failed");
			builder.setMessage("There was an error getting the calendar data. Please check if you are connected to the internet and try again.");
		}

		// Both outcomes use the same button, which opens Today and finishes this activity.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//go to the Today screen
				Intent i = new Intent(activity, Today.class);
				activity.startActivity(i);
				activity.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * publishProgress is protected in AsyncTask, so this public wrapper lets CalendarDAO report
	 * progress from inside doInBackground. The values reach onProgressUpdate on the UI thread.
	 */
	public void publishProg(int i){
		publishProgress(i);
	}
}
