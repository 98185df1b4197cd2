/*
 * Builds synthetic MotionEvents and dispatches them straight into a view, so coordinates are
 * relative to that view, then idles the main looper so posted work runs before the test checks its
 * results.
 */
package tallatro.coloring;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/**
 * Touches a view as a finger would: down, optional moves, up, in the view's own coordinates.
 */
public class Touch {

	public static void tap(View view, float x, float y) {
		drag(view, new float[][] { { x, y } });
	}

	/** Taps the middle of a child of a row or grid. */
	public static void tapChild(android.view.ViewGroup parent, int index) {
		View child = parent.getChildAt(index);
		// Child bounds are in the parent's coordinates, which are the coordinates the parent
		// receives.
		tap(parent, (child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f);
	}

	public static void drag(View view, float[][] points) {
		long down = SystemClock.uptimeMillis();
		send(view, down, down, MotionEvent.ACTION_DOWN, points[0]);
		for (int i = 1; i < points.length; i++) {
			// Example: three points give DOWN at t, MOVE at t+20 and t+40, and UP at t+60 on the
			// last point; one point gives DOWN and UP only.
			send(view, down, down + i * 20, MotionEvent.ACTION_MOVE, points[i]);
		}
		send(view, down, down + points.length * 20, MotionEvent.ACTION_UP, points[points.length - 1]);
		ShadowLooper.idleMainLooper();
	}

	/** Two fingers on a horizontal line through (x, y), moving from one spacing to another. */
	public static void pinch(View view, float x, float y, float from, float to) {
		long down = SystemClock.uptimeMillis();
		send(view, down, down, MotionEvent.ACTION_DOWN, new float[] { x - from / 2, y });
		// The shifted index marks pointer 1 as the finger going down or up, while pointer 0 stays
		// on the left.
		sendTwo(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from);
		for (int i = 1; i <= 4; i++) {
			// Spacing moves in four equal steps; 100 to 200 gives 125, 150, 175 and 200.
			sendTwo(view, down, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * i / 4);
		}
		sendTwo(view, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to);
		send(view, down, down + 200, MotionEvent.ACTION_UP, new float[] { x - to / 2, y });
		ShadowLooper.idleMainLooper();
	}

	private static void sendTwo(View view, long down, int action, float x, float y, float spacing) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Pointer 0 sits half the spacing left of x and pointer 1 half to the right, matching
			// the single-pointer DOWN and UP.
			coords[i].x = x + (i == 0 ? -spacing / 2 : spacing / 2);
			coords[i].y = y;
		}
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// Events come from a shared pool, so each is returned after dispatch.
		event.recycle();
	}

	private static void send(View view, long down, long time, int action, float[] p) {
		MotionEvent event = MotionEvent.obtain(down, time, action, p[0], p[1], 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
