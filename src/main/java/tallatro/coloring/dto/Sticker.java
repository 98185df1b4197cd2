/*
 * Holds one placed sticker: a position, a path string, a scale factor and an integer alpha, each
 * changeable through its setter. Both constructors fill every field. The first stores the caller's
 * Point as given, and the second builds a new Point from separate x and y values.
 */
package tallatro.coloring.dto;

import android.graphics.Point;

public class Sticker {

    private Point mPoint;
    private String mPath;
    private float mScale;
    private int mAlpha;

    public Sticker(Point point, String path, float scale, int alpha) {
        this.mPoint = point;
        this.mPath = path;
        this.mScale = scale;
        this.mAlpha = alpha;
    }

    public Sticker(int pointX, int pointY, String path, float scale, int alpha) {
        this.mPoint = new Point(pointX, pointY);
        this.mPath = path;
        this.mScale = scale;
        this.mAlpha = alpha;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    /**
     * Returns the stored Point itself, not a copy, so changing its x or y moves this sticker.
     */
    public Point getPoint() {
        return mPoint;
    }

    public void setPoint(Point point) {
        this.mPoint = point;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public int getAlpha() {
        return mAlpha;
    }

    public void setAlpha(int alpha) {
        this.mAlpha = alpha;
    }
}
