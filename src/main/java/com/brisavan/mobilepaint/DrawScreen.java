package com.brisavan.mobilepaint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The painting canvas. Each finger stroke becomes a path with its own paint, taken from Memory
 * when the finger goes down, so later colour or width changes leave earlier strokes as they were.
 * The background is the View's own (colour or picked image).
 */
public class DrawScreen extends View {

	/**
	 * Parallel lists: index i of paints draws index i of paths, so add and remove always touch
	 * both together.
	 */
	private ArrayList<Path> paths = new ArrayList<Path>();
	private ArrayList<Paint> paints = new ArrayList<Paint>();
	
	public DrawScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(int i = 0; i < paths.size(); i++){
			canvas.drawPath(paths.get(i), paints.get(i));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Memory.getColor());
				paint.setStrokeWidth(Memory.getStrokeWidth());
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeJoin(Paint.Join.ROUND);
				Path path = new Path();
				path.moveTo(x, y);
				paths.add(path);
				paints.add(paint);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// UP also adds its point, so the lift position is the end of the stroke.
				paths.get(paths.size()-1).lineTo(x, y);
				break;
			default:
				return false;
		}
		invalidate();
		// Returning true for DOWN is what makes Android deliver the MOVE and UP of the same
		// gesture.
		return true;
	}
	
	// Removes the last stroke; with no stroke left nothing happens.
	public void undo(){
		if(!paths.isEmpty()){
			paths.remove(paths.size()-1);
			paints.remove(paints.size()-1);
			invalidate();
		}
	}
}
