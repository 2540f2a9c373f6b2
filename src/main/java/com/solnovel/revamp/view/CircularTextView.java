/*
 * TextView that draws a circular progress ring behind its text: a thin grey full circle, a thicker
 * green arc sweeping completed/total of 360 degrees clockwise from the top, and a small filled
 * dot. Callers set the total and completed counts before the view is drawn; the text is drawn last
 * on top.
 */
package com.solnovel.revamp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class CircularTextView extends TextView {
	
   int totalJob ;
   int completedJob;
 
	public CircularTextView(Context context) {
		super(context);
	}

	public CircularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircularTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    public void draw(Canvas canvas) {
		int h = this.getHeight();
		int w = this.getWidth();

		

		// The larger of height and width becomes the ring's diameter.
		int diameter = ((h > w) ? h : w);
		int radius = diameter / 2;

		this.setHeight(diameter);
		this.setWidth(diameter);

		// For example, 3 completed of 4 total gives 270 degrees. A total of 0 produces an infinite
		// or NaN angle, so the total must be nonzero.
		float angelOfProgress = (((float) getCompletedJob() )/ getTotalJob()) * 360;
		int circleCentrex = w / 2;
		int circleCentreY = w / 2;
		int arcStartingAngle = 270;
		// The oval is inset 10 px from the top-left corner; with width 100 the radius and centre
		// are 50, giving an oval from 10 to 90.
		int arcRectStartingX = 10;
		int arcRectStartingY = 10;
		int arcRectEndingX = circleCentrex + radius - 10;
		int arcRectEndingY = circleCentreY + radius - 10;
		int startingAngleForFilledCircle = 0;

	    Paint paint = new Paint();
		paint.setColor(Color.rgb(211, 211, 211));
		paint.setStrokeWidth(2);
		RectF oval = new RectF();
		paint.setStyle(Paint.Style.STROKE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		oval.set(arcRectStartingX, arcRectStartingY, arcRectEndingX,
				arcRectEndingY);
		// Canvas angles run clockwise from 3 o'clock, so 270 starts the ring at the top.
		canvas.drawArc(oval, arcStartingAngle, 360, false, paint);

		// Green Arc for completion of mission
		Paint paintProgress = new Paint();
		paintProgress.setColor(Color.rgb(49, 194, 124));
		paintProgress.setStrokeWidth(5);
		RectF ovalProgress = new RectF();
		paintProgress.setStyle(Paint.Style.STROKE);
		paintProgress.setFlags(Paint.ANTI_ALIAS_FLAG);
		ovalProgress.set(arcRectStartingX, arcRectStartingY, arcRectEndingX,
				arcRectEndingY);
		canvas.drawArc(ovalProgress, arcStartingAngle, angelOfProgress, false,
				paintProgress);
		
		

		// Draw solid circle at end of arc
		float centreX ;
		float centreY ;
		int diaCircle = 8;
		// The dot sits at the arc's end angle; at 90 degrees of progress the end angle is 360, so
		// cos is 1 and centreX is centre - 8 + radius. At zero progress the else branch places it
		// near the top of the circle.
		if (angelOfProgress != startingAngleForFilledCircle) {
			centreX = (float) (circleCentrex - diaCircle + Math.cos(Math
					.toRadians(arcStartingAngle +  angelOfProgress)) * radius);

			centreY = (float) (circleCentreY - diaCircle + Math.sin(Math
					.toRadians(arcStartingAngle + angelOfProgress)) * radius);
			}
		else
			{
			centreX = (float) (circleCentrex + diaCircle  );
			centreY = (float) (circleCentreY - radius + diaCircle);
		           }

		paintProgress.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centreX, centreY, diaCircle, paintProgress);

		// Calling super last paints the text over the rings.
		super.draw(canvas);
    }
	  

	public int getTotalJob() {
		return totalJob;
	}

	public void setTotalJob(int totalJob) {
		this.totalJob = totalJob;
	}

	public int getCompletedJob() {
		return completedJob;
	}

	public void setCompletedJob(int completedJob) {
		this.completedJob = completedJob;
	}

	@Override
	public boolean onFilterTouchEventForSecurity(MotionEvent event) {
		// Touches that arrive while another window covers this one are discarded by returning
		// false.
		if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) {
	        // Drop touches while the window is obscured
	        return false;
	    }

	    // Process event
	    return true ;

	}
	
}
