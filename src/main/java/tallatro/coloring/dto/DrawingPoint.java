/*
 * Extends android.graphics.Point, whose public int x and y give the position, and adds a bitmap,
 * an int stroke width and a float angle for that point.
 */
package tallatro.coloring.dto;

import android.graphics.Bitmap;
import android.graphics.Point;

public class DrawingPoint extends Point {

	private Bitmap mBitmap;
	private int mStrokeWidth;
	private float mAngle;
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.mBitmap = bitmap;
	}
	public int getStrokeWidth() {
		return mStrokeWidth;
	}
	public void setStrokeWidth(int strokeWidth) {
		this.mStrokeWidth = strokeWidth;
	}
	
	public void setAngle(float angle) {
		mAngle = angle;
		
	}
	
	public float getAngle() {
		return mAngle;
	}
}
