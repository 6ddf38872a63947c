/*
 * Inflates the Today layout and draws its festival panel into a 200×100 bitmap. The test then
 * checks pixels: a fully opaque fill colour inside the panel, a border colour near the edge, and a
 * partly transparent blur at the very edge. All of these must come from the panel's layout
 * attributes.
 */
package com.melnemex.common.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.beldera.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrettyLinearLayoutTest {

    @Test
    public void theFestivalPanelDrawsItsFillBorderAndBlurFromItsAttributes() {
        View today = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.today, null);
        View panel = today.findViewById(R.id.holidayContainer);
        assertTrue(panel instanceof PrettyLinearLayout);

        // Measuring and laying out at an exact 200×100 fixes where the fill, border and blur land.
        panel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 200, 100);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));

        assertEquals(Color.parseColor("#FFF4E1B0"), bitmap.getPixel(150, 50));
        assertEquals(Color.parseColor("#FF8A5A00"), bitmap.getPixel(10, 50));
        // x 5 lies outside the border at x 10, in the blur, which is only partly opaque.
        int blur = bitmap.getPixel(5, 50);
        assertTrue(Color.alpha(blur) > 0 && Color.alpha(blur) < 255);
        assertEquals(0xFF, Color.red(blur));
    }
}
