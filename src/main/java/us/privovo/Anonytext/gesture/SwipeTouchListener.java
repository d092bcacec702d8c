/*
 * Feeds every touch to a GestureDetector and turns its single-tap and fling events into the
 * abstract onTap and onSwipe callbacks that subclasses implement.
 */
package us.privovo.Anonytext.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touches on a camera preview into a tap or a swipe in one of four directions.
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {

	/**
	 * Both thresholds are in GestureDetector's units, pixels and pixels per second, and a fling
	 * must pass both on its main axis.
	 */
	private static final int SWIPE_DISTANCE = 100;
	private static final int SWIPE_VELOCITY = 100;

	private final GestureDetector gestureDetector;

	public SwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true at the down event makes onTouch return true; otherwise the view
				// stops sending the rest of the gesture and no tap or fling is seen.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// The larger displacement picks the axis, and ties go vertical. For example, dx =
				// -150, dy = 40 at velocityX = -800 is a left swipe, while dx = 80, dy = 10 fails
				// the 100-pixel distance and fires nothing.
				if (Math.abs(dx) > Math.abs(dy)) {
					if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(velocityX) < SWIPE_VELOCITY) {
						return false;
					}
					if (dx > 0) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
				} else {
					if (Math.abs(dy) < SWIPE_DISTANCE || Math.abs(velocityY) < SWIPE_VELOCITY) {
						return false;
					}
					// Screen y grows downward, so a positive dy is a downward swipe.
					if (dy > 0) {
						onSwipeDown();
					} else {
						onSwipeUp();
					}
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public abstract void onTap();

	public abstract void onSwipeLeft();

	public abstract void onSwipeRight();

	public abstract void onSwipeUp();

	public abstract void onSwipeDown();
}
