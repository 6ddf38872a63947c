// Stand-in for Google's ads library, which the registries here do not serve: an empty view that
// takes the ad slot in the layouts and never shows an ad. Holding no ad, it measures as an empty
// slot, with no height, so that the page below it gets the room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }

    /**
     * Does nothing here, whereas the library's AdView requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
