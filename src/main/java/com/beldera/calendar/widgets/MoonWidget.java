/*
 * Builds a one-shot frame animation from drawables looked up by the name "moon" plus a frame
 * number, then sets it as the ImageView background. Each frame is shown for the duration given to
 * the constructor.
 */
package com.beldera.calendar.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.melnemex.common.bitmap.ResourceIdExtractor;
import com.melnemex.common.bitmap.ResourceIdExtractorImpl;

public class MoonWidget {
	
	private static final String prefix = "moon"; 
	private ResourceIdExtractor resourceExtractor = new ResourceIdExtractorImpl();
	private ImageView imageView;
	private Context context;
	private int duration;

	public MoonWidget(ImageView imageView, int duration, Context context) {
		this.imageView = imageView;
		this.duration = duration;
		this.context=context;
	}

	/**
	 * The range is read as start,end pairs, so it must have even length. Each pair adds every
	 * frame from start to end inclusive, counting up or down. For example, animate(3,5,5,1) adds
	 * moon3, moon4, moon5, then moon5 down to moon1, so moon5 appears twice. When start equals
	 * end, the else branch adds that single frame.
	 */
	public void animate(int ... range) {
		AnimationDrawable frameAnimation = new AnimationDrawable();

		for(int i = 0; i< range.length; i+=2){
		
			int start = range[i];
			int end = range[i+1];
			
			if(start<end){
				for(int j = start; j<=end; j++){
					frameAnimation.addFrame(context.getResources().getDrawable(resourceExtractor.getDrawableId(prefix + j)), duration);
				}
			} else {			
				for(int j = start; j>=end; j--){
					frameAnimation.addFrame(context.getResources().getDrawable(resourceExtractor.getDrawableId(prefix + j)), duration);
				}
			}
		}
		imageView.setBackgroundDrawable(frameAnimation);
		frameAnimation.setVisible(true, true);
		// Because the animation is one-shot, it stops on its last frame instead of repeating.
		frameAnimation.setOneShot(true);
	}

}
