/*
 * Builds a repeating frame animation from drawables named "star" plus a number and sets it as the
 * ImageView background. setRange must be called before animate.
 */
package com.beldera.calendar.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.melnemex.common.bitmap.ResourceIdExtractor;
import com.melnemex.common.bitmap.ResourceIdExtractorImpl;

public class StarWidget {
	
	private static final String prefix = "moon"; 
	private ResourceIdExtractor resourceExtractor = new ResourceIdExtractorImpl();
	private int[] range;
	private ImageView imageView;
	private Context context;

	public StarWidget(ImageView imageView, Context context) {
		this.imageView = imageView;
		this.context = context;
	}

	/**
	 * The array is stored as given and read as frame,duration pairs.
	 */
	public void setRange(int ... range){
		this.range = range;
	}

	public void animate() {
		AnimationDrawable frameAnimation = new AnimationDrawable();

		// For example, setRange(1,100,2,200) shows star1 for 100 ms, then star2 for 200 ms, and
		// repeats.
		for(int i = 0; i< range.length; i+=2){
			int frame = range[i];
			int time = range[i+1];
			frameAnimation.addFrame(context.getResources().getDrawable(resourceExtractor.getDrawableId("star"+frame)),time);
		}
		imageView.setBackgroundDrawable(frameAnimation);
		frameAnimation.setVisible(true, true);
		frameAnimation.setOneShot(false);
	}

}
