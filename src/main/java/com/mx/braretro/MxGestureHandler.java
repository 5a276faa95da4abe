/*
 * Turns a touch stream into a stroke string such as "R-D-L" and passes it to onGestureSequence on
 * release, while every event also goes to a GestureDetector. Down resets the state. On move, once
 * the finger passes threshold on either axis from the anchor event, the segment gets a direction,
 * its squared length is added to the near-axis or off-axis total, and the anchor moves to the
 * current event. Up reports the sequence only if near-axis length wins, then resets everything.
 */
package com.mx.braretro;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public final class MxGestureHandler {

	public static final int LEFT = 1;
	
	public static final int RIGHT = 0;
	
	public static final int UP = 3;
	
	public static final int DOWN = 2;
	
	/**
	 * Pixels that either axis must exceed, measured from the anchor event, before a move counts as
	 * a segment.
	 */
	private static int threshold = 40;

	private boolean tracking = false;

	private int minorDistance = 0;

	private int majorDistance = 0;

	private MotionEvent downEvent;

	private MxGestureListener listener = null;
	
	private List<Integer> directions = new ArrayList<Integer>();
	
    GestureDetector detector = null;

    public MxGestureHandler(Context context,MxGestureListener listener){
		this.listener = listener;
		detector = new GestureDetector(context, listener);
    }
    
    public final void onTouchEvent(MotionEvent event){
		detector.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		
		if( event.getAction() == MotionEvent.ACTION_DOWN ){
			directions.clear();
			// obtain makes a copy that stays usable after this call returns.
			downEvent = MotionEvent.obtain(event);
			tracking = true;
			minorDistance = 0;
			majorDistance = 0;
		} else if( event.getAction() == MotionEvent.ACTION_MOVE ){
			if (tracking) {
				float x1 = downEvent.getX();
				float y1 = downEvent.getY();
				float dx = Math.abs(x - x1);
				float dy = Math.abs(y - y1);
				if( dx  > threshold || dy > threshold ){
					int direction = -1;
					MotionEvent em1 = downEvent;
					float x2 = em1.getX();
					float y2 = em1.getY();
					float x3 = event.getX();
					float y3 = event.getY();
					x3 -= x2;
					y3 -= y2;
					// Example: from the anchor, x3=30 and y3=-50 give a larger negative y, so UP.
					// A diagonal with equal |x| and |y| leaves direction at -1.
					if( Math.abs(x3) > Math.abs(y3) ){
						if( x3 > 0 && x3 > 10 ){
							direction = RIGHT;
						}
						if( x3 < 0 && Math.abs(x3) > 10 ){
							direction = LEFT;
						}
					} else if( Math.abs(y3) > Math.abs(x3) ){
						if( y3 > 0 && y3 > 10 ){
							direction = DOWN;
						}
						if( y3 < 0 && Math.abs(y3) > 10 ){
							direction = UP;
						}
					}
					
					// True when the segment is within 15 degrees of its axis; it then counts
					// toward majorDistance.
					boolean nearAxis = false;
					switch(direction){
					case LEFT:
					case RIGHT:
						// For a horizontal segment with dx=50 and dy=10, atan(0.2) is about 11.3
						// degrees, which is under 15, so the segment is near-axis.
						double angle = Math.atan(dy / dx);
						if( Math.toDegrees(angle) < 15 ){
							nearAxis = true;
						}
						break;
					case UP:
					case DOWN:
						angle = Math.atan(dx / dy);
						if( Math.toDegrees(angle) < 15 ){
							nearAxis = true;
						}
						break;
					}
					// This is the squared length, so the two totals compare sums of squares rather
					// than distances.
					int distance = (int) (dx * dx + dy * dy);
					// Consecutive equal directions collapse, so a long rightward drag records R
					// only once.
					if( directions.isEmpty() ){
						directions.add(direction);
					} else if( direction != directions.get(directions.size()-1) ){
						directions.add(direction);
					}
					if( nearAxis ){
						majorDistance += distance;
					} else {
						minorDistance += distance;
					}
					this.downEvent = MotionEvent.obtain(event);
				}
			}			
		} else if(event.getAction() == MotionEvent.ACTION_UP){
			if( this.listener != null ){
				// The sequence is sent only when near-axis movement dominates, so wobbly strokes
				// produce no callback.
				if( minorDistance < majorDistance ){
					StringBuffer dbg = new StringBuffer();
					for( Integer direction : directions ){
						switch(direction.intValue()){
						case UP:
							appendDirection(dbg,'U');
							break;
						case DOWN:
							appendDirection(dbg,'D');
							break;
						case LEFT:
							appendDirection(dbg,'L');
							break;
						case RIGHT:
							appendDirection(dbg,'R');
							break;
						}
					}
					listener.onGestureSequence(dbg.toString());
				}
			}
			directions.clear();
			if (downEvent != null) {
				downEvent.recycle();
				downEvent = null;
			}
			tracking = false;
			minorDistance = 0;
			majorDistance = 0;
		}
    }
    
	/**
	 * Joins the letters with '-': U followed by D gives "U-D".
	 */
	private static void appendDirection(final StringBuffer dbg, char letter){
		if( dbg.length() > 0 ){
			dbg.append('-');
		}
		dbg.append(letter);
	}

}
