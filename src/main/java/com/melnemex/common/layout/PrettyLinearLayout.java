/*
 * A layout whose constructor reads its colours and radius from XML attributes and builds three
 * Paint objects once. dispatchDraw paints the blur, the fill and the border over the same
 * rectangle, inset 10 pixels, before the children are drawn, so the children appear on top.
 */
package com.melnemex.common.layout;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Fills a bordered rectangle with an outer blur behind its children. The colours and radius come from
 * attributes in Constants.NAMESPACE.
 */
public class PrettyLinearLayout extends RelativeLayout {
	
	private final static String COLOR = "color";
	private final static String BLUR_COLOR = "blurcolor";
	private final static String BORDER_COLOR = "bordercolor";
	private final static String RADIUS = "radius";
	
	/**
	 * The default of opaque white is used only when the blurcolor attribute is absent.
	 */
	private int blurColor = Color.parseColor("#ffffffff");
	private int borderColor;
	private int color;
	private int radius;

	private Paint innerPaint;
	private Paint borderPaint;
	private Paint blurPaint;

	public PrettyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The color, bordercolor and radius attributes must be present; a missing one makes
		// Color.parseColor or Integer.parseInt throw in the constructor.
		String colorString = attrs.getAttributeValue(Constants.NAMESPACE,COLOR);
		color = Color.parseColor(colorString);
		String blurColorString = attrs.getAttributeValue(Constants.NAMESPACE,BLUR_COLOR);
		if (blurColorString != null){
			blurColor = Color.parseColor(blurColorString);
		}
		String bordercolorString = attrs.getAttributeValue(Constants.NAMESPACE,BORDER_COLOR);
		borderColor = Color.parseColor(bordercolorString);
		String radiusString = attrs.getAttributeValue(Constants.NAMESPACE,RADIUS);
		radius = Integer.parseInt(radiusString);
		init();
	}

	private void init() {
		innerPaint = new Paint();
		innerPaint.setColor(color);
		innerPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setColor(borderColor);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);

		blurPaint = new Paint();
		blurPaint.setColor(blurColor);
		blurPaint.setAntiAlias(true);
		// The OUTER blur draws only outside the shape's edge, and the 10-pixel inset leaves room
		// for that glow inside the view bounds.
		blurPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
	    RectF r = new RectF();
	    r.set(10, 10, getMeasuredWidth()-10, getMeasuredHeight()-10);
		
	    RectF blurRect = new RectF();
	    blurRect.set(10, 10, getMeasuredWidth()-10, getMeasuredHeight()-10);
		
	    // Drawn before super.dispatchDraw so that the children are painted over the background.
	    canvas.drawRect(blurRect, blurPaint);
	    canvas.drawRect(r, innerPaint);
	    canvas.drawRect(r, borderPaint);
		super.dispatchDraw(canvas);
	}

}
