/*
 * Places two layouts inside one container managed by a ThreeDFlipper, registered under the keys
 * "1" and "2". The screen starts on "1". button1 switches to "2" and button2 switches back to "1".
 */
package com.beldera.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.melnemex.common.layout.ThreeDFlipper;

public class NewToday extends Activity {

	ThreeDFlipper flipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newtoday);
		ViewGroup container = (ViewGroup) findViewById(R.id.newtodaycontainer);
		flipper = new ThreeDFlipper(container);		
		// The keys given here are the same strings that setCurrentView and switchTo use below, so
		// they must match exactly.
		flipper.addView("1",findViewById(R.id.linearLayout1));
		flipper.addView("2", findViewById(R.id.linearLayout2));
		flipper.setCurrentView("1");
		Button b1 = (Button) findViewById(R.id.button1);
		Button b2 = (Button) findViewById(R.id.button2);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flipper.switchTo("2");
			}
		});
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flipper.switchTo("1");
			}
		});

	}
}
