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
		tap(parent, (child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f);
	}

	public static void drag(View view, float[][] points) {
		long down = SystemClock.uptimeMillis();
		send(view, down, down, MotionEvent.ACTION_DOWN, points[0]);
		for (int i = 1; i < points.length; i++) {
			send(view, down, down + i * 20, MotionEvent.ACTION_MOVE, points[i]);
		}
		send(view, down, down + points.length * 20, MotionEvent.ACTION_UP, points[points.length - 1]);
		ShadowLooper.idleMainLooper();
	}

	private static void send(View view, long down, long time, int action, float[] p) {
		MotionEvent event = MotionEvent.obtain(down, time, action, p[0], p[1], 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
