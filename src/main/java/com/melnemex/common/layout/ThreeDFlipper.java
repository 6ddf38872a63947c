/*
 * Switches a container between views registered under string tags, using a rotation in two halves.
 * switchTo starts a 0-to-90 rotation that speeds up; when it ends, the listener posts a runnable.
 * The runnable hides the old view, shows and focuses the new one, and runs a 270-to-360 rotation
 * that slows down. setCurrentView must be called before the first switchTo, and every tag passed
 * must first be added with addView.
 */
package com.melnemex.common.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import java.util.HashMap;
import java.util.Map;

public class ThreeDFlipper {

	private ViewGroup container;
	private Map<String,View> views;
	private View currentView;

	public ThreeDFlipper(ViewGroup container){
		views = new HashMap<String,View>();
		this.container = container;
		// Keeps the drawing cache of the children for use during animations.
		this.container.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
	}
	public void addView(String tag, View view){
		views.put(tag, view);
	}

	public void setCurrentView(String tag){
		currentView = views.get(tag);
	}

	public void switchTo(String tag) {
		// The centre is taken from the container's current size on each call.
		final float centerX = container.getWidth() / 2.0f;
		final float centerY = container.getHeight() / 2.0f;
		ThreeDFlipperAnimation rotation = new ThreeDFlipperAnimation(0, 90, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener captures the outgoing view before the next line replaces currentView, so
		// the order of these two lines matters.
		rotation.setAnimationListener(new StartNextAnimationListener(container, currentView, views.get(tag)));
		currentView = views.get(tag);
		container.startAnimation(rotation);
	}

	private static final class CompleteThreeDAnimation implements Runnable {
		private ViewGroup container;
		private View currentView;
		private View nextView;

		public CompleteThreeDAnimation(ViewGroup container, View currentView, View nextView) {
			this.container = container;
			this.currentView = currentView;
			this.nextView = nextView;
		}

		public void run() {
			final float centerX = container.getWidth() / 2.0f;
			final float centerY = container.getHeight() / 2.0f;

			// The views are swapped only between the two halves, so neither change of visibility
			// happens while a rotation is running.
			currentView.setVisibility(View.GONE);
			nextView.setVisibility(View.VISIBLE);
			nextView.requestFocus();

			ThreeDFlipperAnimation rotation = new ThreeDFlipperAnimation(270, 360, centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			container.startAnimation(rotation);
		}
	}

	public static class StartNextAnimationListener implements Animation.AnimationListener {

		private ViewGroup container;
		private View currentView;
		private View nextView;

		public StartNextAnimationListener(ViewGroup container, View currentView, View nextView) {
			this.container = container;
			this.currentView = currentView;
			this.nextView = nextView;
		}

		public void onAnimationEnd(Animation animation) {
			// Posting runs the second half on a later pass of the UI message queue instead of
			// inside this callback.
			container.post(new CompleteThreeDAnimation(container, currentView, nextView));
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};


}
