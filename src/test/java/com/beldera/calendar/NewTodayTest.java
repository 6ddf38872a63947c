/*
 * Robolectric test of NewToday. Of the two panels, only the first is visible at launch. Each
 * button triggers a flip to the other panel, and after the main looper's clock is advanced two
 * seconds, the visibilities of the two panels have swapped.
 */
package com.beldera.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewTodayTest {

    @Test
    public void eachButtonFlipsToTheOtherPanel() {
        NewToday activity = Robolectric.buildActivity(NewToday.class).setup().get();
        View first = activity.findViewById(R.id.linearLayout1);
        View second = activity.findViewById(R.id.linearLayout2);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());

        activity.findViewById(R.id.button1).performClick();
        // Moving the looper clock two seconds forward runs the delayed work of the flip before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());

        activity.findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(View.GONE, second.getVisibility());
    }
}
