/*
 * Records one drawing action for the painter: mode, width, color, opacity, alpha and the ordered
 * points it passed through, plus an optional sticker path, transform matrix, scale, bitmap, stroke
 * mode and transfer mode. Points build up through add in the order they are supplied. getPoints
 * hands back that same list, not a copy, so callers see and can change the stored sequence.
 */
package tallatro.coloring.dto;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Xfermode;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import tallatro.coloring.view.painting.PainterView;

public class Stroke implements Serializable {

    /**
     * Fixes the serialization version id, so Java does not compute one from the class structure.
     */
    private static final long serialVersionUID = 2071043878498245050L;

    private int id;
    private PainterView.Mode mode;
    private float strokeWidth;
    private int color;
    private int opacity;
    private int alpha;
    /**
     * Starts empty for every stroke, so add never meets null; LinkedList keeps insertion order.
     */
    private List<DrawingPoint> mPoints = new LinkedList<DrawingPoint>();
    private String sticker;
    private Matrix matrix;
    private float scale;
    private Bitmap mBitmap;
    private PainterView.StrokeMode mStrokeMode;
    private Xfermode xFerMode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void add(DrawingPoint p) {
        mPoints.add(p);
    }

    public PainterView.Mode getMode() {
        return mode;
    }

    public void setMode(PainterView.Mode mode) {
        this.mode = mode;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Named setWidth, yet it is the only setter for the value getStrokeWidth returns.
     */
    public void setWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setSticker(String stickerPath) {
        this.sticker = stickerPath;
    }

    public String getSticker() {
        return sticker;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public Xfermode getXferMode() {
        return xFerMode;
    }

    public void setXferMode(Xfermode xFerMode) {
        this.xFerMode = xFerMode;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public List<DrawingPoint> getPoints() {
        return mPoints;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public PainterView.StrokeMode getStrokeMode() {
        return mStrokeMode;
    }

    /**
     * Overload of setMode taking a StrokeMode: it writes mStrokeMode, not mode, so the argument
     * type decides which field changes.
     */
    public void setMode(PainterView.StrokeMode mode) {
        this.mStrokeMode = mode;
    }
}
