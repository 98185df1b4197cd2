/*
 * Extends android.graphics.Path so one object carries both the geometry of a stroke and the
 * settings to draw it. Those settings are stroke mode, width, color, alpha, opacity, transfer
 * mode, bitmap, sticker, scale, matrix, angle and a starting rainbow color. The object also keeps
 * the last and previous coordinates and a count of points drawn. Every accessor only stores or
 * returns a field, so the path's own segments and these values change independently of each other.
 */
package tallatro.coloring.dto;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Xfermode;

import tallatro.coloring.view.painting.PainterView;

public class DrawingPath extends Path {
	/**
	 * The last and previous coordinate pairs change only through their setters. This class never
	 * moves last into previous, so callers must keep that order themselves.
	 */
	private float mLastX;
	private float mLastY;
	private float mPreviousX;
	private float mPreviousY;
	private float mStrokeWidth;
	/**
	 * Starts at 0 and changes only through setDrawnPointsCount.
	 */
	private int mDrawnPointsCount;
	private Bitmap mBitmap;
	private PainterView.Mode mMode;
	private PainterView.StrokeMode mStrokeMode;
	private String sticker;
	private float scale;
	private Matrix matrix;
	/**
	 * opacity and alpha are separate ints with separate accessors. Setting one does not change the
	 * other, and neither is range-checked.
	 */
	private int id, opacity;
	private int alpha;
	private int color;
	/**
	 * Holds the color a rainbow stroke began with; it is 0 until set.
	 */
	private int mStartRainbowColor;

	private float mAngle;
	private Xfermode xFerMode;

	public PainterView.StrokeMode getStrokeMode() {
		return mStrokeMode;
	}
	public void setStrokeMode(PainterView.StrokeMode mode) {
		mStrokeMode = mode;
	}

	public int getColor() {
		return color;
	}
	public void setColor(int c) {
		this.color = c;
	}

	public int getOpacity(){
		return opacity;
	}
	public void setOpacity(int o){
		this.opacity = o;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public int getAlpha() {
		return alpha;
	}
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public Xfermode getXferMode() {
		return xFerMode;
	}
	public void setXferMode(Xfermode mode) {
		this.xFerMode = mode;
	}
	public String getSticker() {
		return sticker;
	}
	public void setSticker(String s) {
		this.sticker = s;
	}

	public float getScale() {
		return scale;
	}
	public void setScale(float s) {
		this.scale = s;
	}

	/**
	 * Returns the stored Matrix reference itself, so changing the returned object also changes
	 * this path's matrix.
	 */
	public Matrix getMatrix() {
		return matrix;
	}
	public void setMatrix(Matrix m) {
		matrix = m;
	}

	/**
	 * Both overloads write the same float field. An int argument picks the int overload and is
	 * widened, so setStrokeWidth(12) stores 12.0f, and getStrokeWidth() always returns a float.
	 */
	public void setStrokeWidth(float width) {
		mStrokeWidth = width;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}
	public void setStrokeWidth(int strokeWidth) {
		mStrokeWidth = strokeWidth;
	}

	public void setAngle(float angle) {
		this.mAngle = angle;
	}

	public float getAngle() {
		return mAngle;
	}

	public float getLastX() {
		return mLastX;
	}

	public void setLastX(float lastX) {
		mLastX = lastX;
	}

	public float getLastY() {
		return mLastY;
	}

	public void setLastY(float lastY) {
		mLastY = lastY;
	}

	public void setMode(PainterView.Mode mode) {
		mMode = mode;
	}

	public PainterView.Mode getMode() {
		return mMode;
	}

	public int getDrawnPointsCount() {
		return mDrawnPointsCount;
	}

	public void setDrawnPointsCount(int drawnPointsCount) {
		this.mDrawnPointsCount = drawnPointsCount;
	}

	public float getPreviousX() {
		return mPreviousX;
	}

	public void setPreviousX(float previousX) {
		mPreviousX = previousX;
	}

	public float getPreviousY() {
		return mPreviousY;
	}

	public void setPreviousY(float previousY) {
		mPreviousY = previousY;
	}

	public int getStartRainbowColor() {
		return mStartRainbowColor;
	}

	public void setStartRainbowColor(int startRainbowColor) {
		this.mStartRainbowColor = startRainbowColor;
	}
}
