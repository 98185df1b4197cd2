/*
 * Runs an interactive coloring canvas made of three bitmaps: an opaque background holding the
 * tiled backdrop and the page picture, a transparent strokes layer and a transparent stickers
 * layer, which onDraw stacks in that order through one zoom and pan matrix. Touches are mapped
 * back through the inverse of that matrix. Each one either stamps a sticker or grows one
 * DrawingPath per pointer, and on release the path is drawn into its layer and recorded in static
 * history lists. Undo and redo move entries between those lists and rebuild the layers by
 * replaying them, starting from the newest PNG snapshot of the strokes layer when one exists. The
 * layers are created only when onLayout reports a change, so drawing, undo and redo need a view
 * that has been laid out.
 */
package tallatro.coloring.view.painting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Random;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.BitmapManager;
import tallatro.coloring.MySharedPref;
import tallatro.coloring.dto.ColoringPage;
import tallatro.coloring.dto.DrawingPath;
import tallatro.coloring.dto.SaveData;
import tallatro.coloring.dto.Sticker;

public class PainterView extends View {

    public static final int RAINBOW_COLOR = -111111;
    public static final long AUTO_SAVE_UNDO_TIME = 5000;
    /**
     * Holds one entry per committed action, in order, and is the object that undo, redo and both
     * clear methods lock on. Like every history list here it is static, so it is shared by all
     * instances and outlives a single view until clearHistory runs.
     */
    private static LinkedList<Mode> mModesHistory = new LinkedList<>();
    private static LinkedList<Mode> mUndoHistory = new LinkedList<>();
    /**
     * Holds Sticker objects and the eraser paths that affect the stickers layer, replayed in order
     * so that an eraser removes only stickers placed before it.
     */
    private static LinkedList<Object> mStickersLayerHistory = new LinkedList<>();
    private static LinkedList<Object> mStickersLayerUndoHistory = new LinkedList<>();
    /**
     * Holds the committed paths of every mode except Sticker and EraseSticker, so it stays aligned
     * with the mode entries that undo checks.
     */
    private static LinkedList<DrawingPath> mStrokeHistory = new LinkedList<>();
    private static LinkedList<DrawingPath> mStrokeUndoHistory = new LinkedList<>();
    /**
     * Paired by position with mSavedFiles: each value is how many strokes had been added since the
     * previous snapshot when that file was written.
     */
    private static LinkedList<Integer> mStrokesCountList = new LinkedList<>();
    /**
     * Names of PNG snapshots of the strokes layer, kept in app-private storage and read back by
     * drawStrokesFromHistory.
     */
    private static LinkedList<String> mSavedFiles = new LinkedList<>();
    private static LinkedList<String> mUndoSavedFiles = new LinkedList<>();
    /**
     * Paired by position with mUndoSavedFiles, so redo knows at which stroke count a set-aside
     * snapshot becomes current again.
     */
    private static LinkedList<Integer> mUndoStrokeCountList = new LinkedList<>();
    private static boolean mPendingToSave;
    private ColoringPage mColoringPage;
    private SaveData mSavedPicture;
    /**
     * Divisor for the spacing between stamped caps: a width of 40 with density 10 stamps every 4
     * layer pixels.
     */
    private float mStrokeDensity = 10.0f;
    private Bitmap mBackgroundLayer;
    private Bitmap mStickersLayerBitmap;
    private Bitmap mStrokesLayerBitmap;
    private Bitmap mBitmapCrayon0, mBitmapCrayon1, mBitmapCrayon2, mBitmapCrayon3;
    private Bitmap mBitmapPencil;
    private Bitmap mBitmapBrush;
    private Bitmap mBitmapSpray;
    private Context mContext;
    private BitmapManager mBitmapManager;
    private Paint mStrokePaint;
    private Mode mCurrentMode = Mode.Stroke;
    /**
     * Touches are ignored until setStrokeColor has run once.
     */
    private boolean mCanDraw = false;
    private StrokeMode mCurrentStrokeMode = StrokeMode.Rainbow;
    private Canvas mStrokeCanvas;
    private Canvas mStickersCanvas;
    private int mCurrentColor;
    private boolean mIsSaveUndoBitmap = false;
    /**
     * Count of the newest entries in mStrokeHistory not covered by the latest snapshot; replay
     * starts at size minus this value.
     */
    private int mStrokesCountFromLastSave = 0;
    private boolean mIsSavingUndoImage;
    private float mCurrentStrokeWidth;
    /**
     * Mirrors the x scale of mCurrentMatrix; the pinch gesture only widens it while it is below 2
     * and only narrows it while it is above 1.
     */
    private float mCurrentScale = 1.0f;
    /**
     * Maps layer coordinates to screen coordinates; the layers, the background and the dirty
     * rectangles all go through it.
     */
    private Matrix mCurrentMatrix = new Matrix();
    /**
     * Keyed by pointer id, so each finger in a multi-touch gesture builds its own path.
     */
    private SparseArray<DrawingPath> mActivePaths = new SparseArray<>();
    /**
     * Set on each ACTION_DOWN. They decide whether a path is previewed in onDraw and redrawn by
     * invalidation, or stamped straight into the strokes layer while it moves.
     */
    private boolean mIsPencil, mIsEraser;
    private ZoomListener mZoomListener;
    private float mStickerScale = 1.0f;
    private String mStickerPath;
    private float oldDist = 1f;
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private Paint mBitmapPaint;
    private Paint mEraserPaint;
    private PathMeasure mPathMeasure = new PathMeasure();
    /**
     * Copy of mCurrentMatrix taken at the start of a drag or pinch; each move recomputes from it,
     * so offsets and scales do not pile up.
     */
    private Matrix savedMatrix;
    private int mCurrentAlpha = 255;

    private Matrix mBackgroundMatrix;
    /**
     * Scratch matrix refilled on every onDraw so no matrix is allocated per frame.
     */
    private Matrix mScaledBackgroundMatrix;

    /**
     * Builds the paints and restores the stroke width last stored in preferences; the layers
     * themselves wait for onLayout.
     */
    public PainterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mBitmapManager = new BitmapManager();
        mCurrentMatrix = new Matrix();
        savedMatrix = new Matrix();
        mBackgroundMatrix = new Matrix();
        mScaledBackgroundMatrix = new Matrix();

        loadDefaultPaints();

        MySharedPref pref = new MySharedPref(context);

        mCurrentStrokeWidth = pref.getLastStrokeWidth();
        setStrokeWidth(mCurrentStrokeWidth);
    }

    /**
     * Sets up three paints: a round-capped stroke paint for uniform pencil paths, a filtered paint
     * for blitting layers and stickers, and an eraser paint whose CLEAR mode makes every pixel
     * under the path transparent, so the layer beneath shows through.
     */
    private void loadDefaultPaints() {
        mStrokePaint = new Paint();
        mStrokePaint.setAlpha(255);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        mStrokePaint.setXfermode(null);
        mStrokePaint.setFilterBitmap(true);
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setDither(true);

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);

        mEraserPaint = new Paint();
        mEraserPaint.setFilterBitmap(true);
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setDither(true);
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mEraserPaint.setStyle(Paint.Style.STROKE);
        mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
        mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setColoringPage(ColoringPage coloringImage) {
        this.mColoringPage = coloringImage;
    }

    public ColoringPage getColoringPage() {
        return mColoringPage;
    }

    public void setSavedPicture(SaveData savePicture) {
        this.mSavedPicture = savePicture;
    }

    public Bitmap getStrokesLayerBitmap() {
        return mStrokesLayerBitmap;
    }

    public void setStrokesLayerBitmap(Bitmap bitmap) {
        this.mStrokesLayerBitmap = bitmap;
    }

    public Bitmap getStickersLayerBitmap() {
        return mStickersLayerBitmap;
    }

    public int getStrokeAlpha() {
        return mCurrentAlpha;
    }

    public void setStrokeAlpha(int alpha) {
        this.mCurrentAlpha = alpha;
    }

    public void setStrokeWidth(float width) {
        mCurrentStrokeWidth = width;
    }

    /**
     * This is the call that turns on touch drawing, since mCanDraw only becomes true here.
     */
    public void setStrokeColor(int color) {
        mCanDraw = false;
        mCurrentColor = color;
        mCanDraw = true;
    }

    public void setStrokeMode(StrokeMode mode) {
        mCurrentStrokeMode = mode;
    }

    public boolean isPendingToSave() {
        return mPendingToSave;
    }

    public void setPendingToSave(boolean pendingToSave) {
        mPendingToSave = pendingToSave;
    }

    /**
     * Sticker size is taken relative to 60 pixels: a width of 90 gives a scale of 1.5.
     */
    public void setStickerWidth(int width) {
        mStickerScale = width / 60.0f;
    }

    /**
     * Also switches to Sticker mode, so the next touch-down stamps this asset.
     */
    public void setStickerFilePath(String path) {
        mCurrentMode = Mode.Sticker;
        mStickerPath = path;
    }

    public float getStickerScale() {
        return mStickerScale;
    }

    public Mode getMode() {
        return mCurrentMode;
    }

    /**
     * Builds an opaque RGB_565 bitmap sized to the view, so it needs a laid-out view with non-zero
     * width and height, which Bitmap.createBitmap requires.
     */
    private void loadBackgroundLayer() {
        setBackgroundColor(mColoringPage.getColor());

        int width = getWidth();
        int height = getHeight();
        mBackgroundLayer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mBackgroundLayer);
        // Import pages keep their picture as a full path; every page shows its saved rotation.
        Bitmap bitmap = mColoringPage.getMode() == ColoringPage.MODE_COLORING_IMPORT
                ? mBitmapManager.getImportedBitmap(mContext, mColoringPage, width, height)
                : mBitmapManager.getColoringBookBitmap(mContext, mColoringPage);
        // Rotation is applied by making a new rotated bitmap; at 90 or 270 degrees its width and
        // height swap, which changes the fit scale below.
        Matrix rotation = new Matrix();
        rotation.postRotate(mColoringPage.getRotation());
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        // Fits the picture width to the view width: a 1080-wide view and a 540-wide picture give a
        // scale of 2.0, and the height follows in proportion.
        float scale = (float) width / (float) bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Because the canvas is scaled, the tile loop works in picture units and bounds itself by
        // width / scale and height / scale.
        canvas.setMatrix(matrix);

        // tile the background
        Bitmap gridBitmap = mBitmapManager.getBitmapFromAssets(mContext, "bgTile.png");
        float x = 0;
        float y = 0;
        float w = gridBitmap.getWidth();
        float h = gridBitmap.getHeight();
        // Fills column by column: a 1080-wide view at scale 2 with 100-wide tiles draws columns at
        // x = 0, 100 up to 500, covering the scaled width of 540.
        while (x < width / scale) {
            while (y < height / scale) {
                canvas.drawBitmap(gridBitmap, x, y, null);
                y += h;
            }
            x += w;
            // y is reset after each column so the next column starts again at the top.
            y = 0;
        }
        gridBitmap.recycle();

        // The picture is drawn over the tiles, so its transparent areas show the tiled backdrop.
        canvas.drawBitmap(bitmap, 0, 0, mBitmapPaint);
        invalidate();
    }

    /**
     * Handles three cases: with saved data the layer is reloaded from storage on every call; with
     * none, a blank layer is made once and cleared on later calls. A FileNotFoundException is only
     * printed.
     */
    private void loadStrokesLayer() {
        if (mSavedPicture != null) {
            try {
                if (mStrokesLayerBitmap != null)
                    mStrokesLayerBitmap.recycle();

                mStrokesLayerBitmap = mBitmapManager.getStrokesLayer(mContext, mSavedPicture.getId());

                mStrokeCanvas = new Canvas(mStrokesLayerBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (mStrokesLayerBitmap == null) {
            // ARGB_8888 is used so unpainted pixels stay transparent over the background.
            mStrokesLayerBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mStrokeCanvas = new Canvas(mStrokesLayerBitmap);
        } else {
            // Clearing in place keeps the same bitmap and canvas, so references held elsewhere
            // stay valid.
            mStrokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Same three cases as loadStrokesLayer, applied to the stickers layer.
     */
    private void loadStickersLayer() {
        if (mSavedPicture != null) {
            try {
                if (mStickersLayerBitmap != null)
                    mStickersLayerBitmap.recycle();

                mStickersLayerBitmap = mBitmapManager.getStickersLayer(mContext, mSavedPicture.getId());

                mStickersCanvas = new Canvas(mStickersLayerBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (mStickersLayerBitmap == null) {
            mStickersLayerBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mStickersCanvas = new Canvas(mStickersLayerBitmap);
        } else {
            mStickersCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Runs only when the size or position changed. It recreates the layers and then replays the
     * static histories into them, which is how the drawing comes back after the view is rebuilt.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            loadLayers();
            drawStickersFromHistory();
            drawStrokesFromHistory();
        }
    }

    private void loadLayers() {
        loadStrokesLayer();
        loadStickersLayer();
        loadBackgroundLayer();
    }

    /**
     * Stacking order: background, committed strokes, live pencil or eraser previews, then
     * stickers, so stickers always sit above the color. The background and the layers share
     * mCurrentMatrix, so zoom and pan move them together.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (mBackgroundLayer != null) {
            mScaledBackgroundMatrix.set(mBackgroundMatrix);
            mScaledBackgroundMatrix.postConcat(mCurrentMatrix);
            canvas.drawBitmap(mBackgroundLayer, mScaledBackgroundMatrix, mBitmapPaint);
        }
        canvas.drawBitmap(mStrokesLayerBitmap, mCurrentMatrix, mBitmapPaint);
        if (mIsPencil || mIsEraser)
            drawActivePaths(canvas);
        canvas.drawBitmap(mStickersLayerBitmap, mCurrentMatrix, mBitmapPaint);
    }

    /**
     * Pencil paths are drawn onto the given canvas as a preview until ACTION_UP commits them.
     * Eraser paths are applied straight to the layer bitmaps, so the erased pixels uncover the
     * layers beneath instead of clearing the view's canvas.
     */
    private void drawActivePaths(Canvas canvas) {
        canvas.save();

        if (mIsPencil || mIsEraser) {
            // The layer-space paths need the zoom matrix to line up with the layers drawn in
            // onDraw.
            canvas.setMatrix(mCurrentMatrix);
        }

        for (int i = 0; i < mActivePaths.size(); i++) {
            DrawingPath path = mActivePaths.valueAt(i);
            Mode mode = path.getMode();

            // Eraser paths are drawn again on every frame; since CLEAR only ever sets pixels to
            // transparent, repeating it changes nothing already erased.
            if (mode == Mode.EraseAll || mode == Mode.EraseColor) {
                drawPath(mStrokeCanvas, path, true);
            }

            if (mode == Mode.EraseAll || mode == Mode.EraseSticker) {
                drawPath(mStickersCanvas, path, true);
            }

            if (mode != Mode.EraseAll && mode != Mode.EraseSticker && mode != Mode.EraseColor)
                drawPath(canvas, path, true);
        }
        canvas.restore();
    }

    /**
     * Centers the asset on (x, y): a 60-pixel sticker at scale 1.5 becomes 90 wide, so posX = x -
     * 45. Any failure, such as a missing asset, is printed and no sticker is drawn.
     */
    private void drawSticker(Canvas canvas, String path, float x, float y, float scale, int alpha) {
        try {
            Bitmap bt = mBitmapManager.getBitmapFromAssets(mContext, path);
            int width = (int) (bt.getWidth() * scale);
            int height = (int) (bt.getHeight() * scale);
            int posX = (int) (x - width / 2.0f);
            int posY = (int) (y - height / 2.0f);
            Matrix matrix = new Matrix();
            matrix.preScale(scale, scale);
            matrix.postTranslate(posX, posY);
            // The shared bitmap paint is reset to full opacity before the sticker is drawn.
            mBitmapPaint.setAlpha(255);
            canvas.drawBitmap(bt, matrix, mBitmapPaint);
            invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Bitmap getCurrentSticker() {
        return mBitmapManager.getBitmapFromAssets(mContext, mStickerPath);
    }

    /**
     * Recycles the background, the manager's bitmaps and both layers; the view cannot draw again
     * until the layers are reloaded.
     */
    public void removeViewsAndResources() {
        if (mBackgroundLayer != null) {
            mBackgroundLayer.recycle();
        }

        mBitmapManager.recycleBitmaps();

        mStickersCanvas = null;
        mStrokeCanvas = null;
        mStickersLayerBitmap.recycle();
        mStrokesLayerBitmap.recycle();
        mStickersLayerBitmap = null;
        mStrokesLayerBitmap = null;
    }

    /**
     * Renders an unzoomed copy of the view: the canvas gets the inverse of mCurrentMatrix, which
     * cancels the matrix that onDraw applies, so the layers land at identity. A black page gets a
     * black base and every other color gets white.
     */
    public Bitmap getPreviewBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        int color = mColoringPage.getColor();
        if (color == Color.BLACK) {
            canvas.drawColor(Color.BLACK);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        Matrix matrix = new Matrix();
        mCurrentMatrix.invert(matrix);
        canvas.setMatrix(matrix);
        draw(canvas);
        return bitmap;
    }

    /**
     * Once drawing is on, Zoom and Drag modes go to the gesture handler and every other mode marks
     * the picture as needing a save. It always returns true so the view keeps receiving the rest
     * of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCanDraw) {
            if (mCurrentMode == Mode.Zoom || mCurrentMode == Mode.Drag) {
                processZoomAndDrag(event);
            } else {
                mPendingToSave = true;
                int action = event.getAction();
                int actionCode = action & MotionEvent.ACTION_MASK;
                // A MOVE event carries every active pointer, so each one is processed; Sticker
                // mode ignores moves and falls through to the single-pointer path.
                if (actionCode == MotionEvent.ACTION_MOVE && mCurrentMode != Mode.Sticker) {
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        int id = event.getPointerId(i);
                        int x = (int) event.getX(i);
                        int y = (int) event.getY(i);
                        processDrawingEvent(event, id, actionCode, x, y);
                    }
                    return true;
                }
                // The pointer index sits above the action code: action 0x0105 gives index 1 and
                // action code 5, ACTION_POINTER_DOWN.
                int index = action >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                int pointId = event.getPointerId(index);
                int x = (int) event.getX(index);
                int y = (int) event.getY(index);
                processDrawingEvent(event, pointId, actionCode, x, y);
            }
        }
        return true;
    }

    /**
     * Maps the screen point into layer coordinates by inverting the zoom matrix: at scale 2 with
     * translation (-100, -50), screen (300, 250) becomes layer (200, 150). Results are truncated
     * to whole pixels.
     */
    private void processDrawingEvent(MotionEvent event, int id, int actionCode, int x, int y) {
        Matrix matrix = new Matrix();
        mCurrentMatrix.invert(matrix);
        float[] pts = {x, y};
        matrix.mapPoints(pts);
        int mapX = (int) pts[0];
        int mapY = (int) pts[1];

        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                processActionDown(event, id, mapX, mapY);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (mCurrentMode != Mode.Sticker)
                    processActionUp(id, mapX, mapY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentMode != Mode.Sticker)
                    processActionMove(event, id, mapX, mapY);
                break;
        }
    }

    /**
     * Starting any action first discards the redo history and its snapshot files. In Sticker mode
     * it stamps at once and records both the sticker and the mode; otherwise it starts a path
     * carrying the current width, alpha, tool and matrix.
     */
    private void processActionDown(MotionEvent event, int id, int x, int y) {
        clearUndoHistory();

        if (mCurrentMode == Mode.Sticker) {
            drawSticker(mStickersCanvas, mStickerPath, x, y, mStickerScale, mCurrentAlpha);
            mStickersLayerHistory.add(new Sticker(x, y, mStickerPath, mStickerScale, mCurrentAlpha));
            mModesHistory.add(Mode.Sticker);
        } else {
            mIsEraser = mCurrentMode == Mode.EraseColor || mCurrentMode == Mode.EraseSticker || mCurrentMode == Mode.EraseAll;
            mIsPencil = mCurrentMode == Mode.Pencil && mCurrentStrokeMode == StrokeMode.Uniform;
            DrawingPath path = new DrawingPath();
            path.setStrokeWidth(mCurrentStrokeWidth);
            path.setAlpha(mCurrentAlpha);
            path.setStrokeMode(mCurrentStrokeMode);
            path.setMode(mCurrentMode);
            path.setMatrix(mCurrentMatrix);
            // Rainbow paths store white plus a random starting hue from 0 to 359; the visible
            // color comes later from a hue filter in drawPath.
            if (mCurrentStrokeMode == StrokeMode.Rainbow) {
                int startValue = new Random().nextInt(360);
                path.setColor(Color.WHITE);
                path.setStartRainbowColor(startValue);
            } else {
                path.setColor(mCurrentColor);
            }
            // The one-pixel diagonal gives a tap a non-empty path of length about 1.41, so a
            // single touch still leaves a mark.
            path.moveTo(x, y);
            path.lineTo(x + 1, y + 1);

            path.setPreviousX(x);
            path.setPreviousY(y);
            path.setLastX(x);
            path.setLastY(y);
            mActivePaths.put(id, path);
            // Previous and current points are equal here, so the rectangle is a point. It is
            // mapped to the screen and grown by the stroke size: a width of 20 at zoom 2 adds 40
            // pixels on each side, and color erasers add a fixed 300.
            float left = Math.min(x, path.getPreviousX());
            float right = Math.max(x, path.getPreviousX());
            float top = Math.min(y, path.getPreviousY());
            float bottom = Math.max(y, path.getPreviousY());
            RectF dirtyRectF = new RectF(left, top, right, bottom);

            mCurrentMatrix.mapRect(dirtyRectF);

            float strokeSize = mCurrentMode == Mode.EraseColor || mCurrentMode == Mode.EraseAll ? -300.0f : -mCurrentStrokeWidth * mCurrentScale;

            dirtyRectF.inset(strokeSize, strokeSize);

            Rect dirtyRect = new Rect();
            dirtyRectF.roundOut(dirtyRect);

            invalidate(dirtyRect);
        }
    }

    /**
     * Pointers without a started path are ignored. Smoothing uses quadratic curves whose control
     * point is the previous raw point and whose end is the midpoint to the new one: last (10, 10)
     * and new (20, 30) give a curve to (15, 20).
     */
    private void processActionMove(MotionEvent event, int id, int x, int y) {
        if (mActivePaths.indexOfKey(id) >= 0) {
            DrawingPath path = mActivePaths.get(id);
            // Uniform paths take the current color on every move, so a color change mid-stroke
            // recolors the path.
            if (mCurrentStrokeMode == StrokeMode.Uniform) {
                path.setColor(mCurrentColor);
            }
            float lastX = path.getLastX();
            float lastY = path.getLastY();
            // Events with no movement are skipped so no zero-length segment is added.
            if (Math.abs(lastX - x) > 0 || Math.abs(lastY - y) > 0) {

                float midX = (x + lastX) / 2.0f;
                float midY = (y + lastY) / 2.0f;
                path.quadTo(lastX, lastY, midX, midY);

                // Pencil and eraser paths are only invalidated around the new segment and drawn in
                // onDraw; stamp tools instead stamp their new segment straight into the strokes
                // layer.
                if (mIsPencil || mIsEraser) {
                    float left = Math.min(midX, path.getPreviousX());
                    float right = Math.max(midX, path.getPreviousX());
                    float top = Math.min(midY, path.getPreviousY());
                    float bottom = Math.max(midY, path.getPreviousY());
                    RectF dirtyRectF = new RectF(left, top, right, bottom);

                    mCurrentMatrix.mapRect(dirtyRectF);

                    float strokeSize = mCurrentMode == Mode.EraseColor || mCurrentMode == Mode.EraseAll ? -300.0f : -mCurrentStrokeWidth * mCurrentScale;

                    dirtyRectF.inset(strokeSize, strokeSize);

                    Rect dirtyRect = new Rect();
                    dirtyRectF.roundOut(dirtyRect);

                    invalidate(dirtyRect);
                } else {
                    drawActivePaths(mStrokeCanvas);
                }

                // The previous point becomes the old last point, so the next dirty rectangle spans
                // from it to the next midpoint.
                path.setPreviousX(lastX);
                path.setPreviousY(lastY);
                path.setLastX(x);
                path.setLastY(y);
            }
        }
    }

    /**
     * Commits a finished path. EraseAll goes into both the stroke and sticker histories and
     * EraseSticker only into the sticker one, matching the checks undo and redo make on the mode
     * entry added for every commit.
     */
    private void processActionUp(int id, float x, float y) {
        DrawingPath activePath = mActivePaths.get(id);
        if (mCurrentMode == Mode.EraseSticker || mCurrentMode == Mode.EraseAll)
            mStickersLayerHistory.add(activePath);
        if (mCurrentMode != Mode.EraseSticker) {
            mStrokeHistory.add(activePath);
            mStrokesCountFromLastSave++;
        }
        mActivePaths.remove(id);
        mModesHistory.add(mCurrentMode);
        if (mCurrentMode != Mode.Sticker && mCurrentMode != Mode.EraseSticker) {
            // The final draw completes a pencil path on the layer; for stamp tools drawPath
            // continues from the drawn-points count, so only stamps not yet drawn are added.
            drawPath(mStrokeCanvas, activePath, true);
        }
        if (mCurrentMode == Mode.EraseSticker || mCurrentMode == Mode.EraseAll) {
            drawPath(mStickersCanvas, activePath, true);
        }
        invalidate();
        // Hands the snapshot decision to a background task so the touch thread does not wait on
        // PNG encoding.
        SaveUndoTask save = new SaveUndoTask();
        save.execute();
    }

    /**
     * One finger down starts a Drag from the saved matrix; a second finger more than 10 pixels
     * away switches to Zoom around the midpoint. Any finger lifting switches to Zoom, and with one
     * finger left spacing returns 0, so moves do nothing until the next ACTION_DOWN.
     */
    public void processZoomAndDrag(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(mCurrentMatrix);
                start.set(event.getX(), event.getY());
                mCurrentMode = Mode.Drag;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                if (oldDist > 10f) {
                    savedMatrix.set(mCurrentMatrix);
                    midPoint(mid, event);
                    mCurrentMode = Mode.Zoom;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mCurrentMode = Mode.Zoom;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentMode == Mode.Drag) {
                    drag(event);
                } else if (mCurrentMode == Mode.Zoom) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        float scale = newDist / oldDist;
                        // Zoom-in is accepted only while the scale reached is below 2, and
                        // zoom-out only while it is above 1: at 1.0 a pinch with scale 0.8 is
                        // ignored.
                        if (mCurrentScale < 2 && scale > 1 || mCurrentScale > 1 && scale < 1) {
                            mCurrentMatrix.set(savedMatrix);
                            mCurrentMatrix.postScale(scale, scale, mid.x, mid.y);
                            float[] f = new float[9];
                            mCurrentMatrix.getValues(f);
                            mCurrentScale = f[Matrix.MSCALE_X];
                            // Going below 1 resets to the identity matrix through setZoomLevel,
                            // dropping any pan.
                            if (mCurrentScale < 1) {
                                setZoomLevel(1.0f);
                            } else {
                                setZoomLevel(mCurrentScale);
                            }
                            // The listener is called without a null check, so setZoomListener must
                            // run before any pinch.
                            mZoomListener.onZoomLevelChanged(mCurrentScale);
                        }
                    }
                }
                invalidate();
                break;
        }
    }

    /**
     * Clamps the pan so the scaled layer edges never move inside the view. A 1000-wide view at
     * scale 2 gives sx = 2000, so transX stays between -1000 and 0; from -100 a drag of +300 is
     * cut to +100, landing at 0.
     */
    private void drag(MotionEvent event) {
        float offX = event.getX() - start.x;
        float offY = event.getY() - start.y;
        mCurrentMatrix.set(savedMatrix);
        float[] f = new float[9];
        mCurrentMatrix.getValues(f);
        float transX = f[Matrix.MTRANS_X];
        float transY = f[Matrix.MTRANS_Y];
        float scX = f[Matrix.MSCALE_X];
        float scY = f[Matrix.MSCALE_Y];
        float sx = scX * getWidth();
        float sy = scY * getHeight();
        if (offX > 0 && (transX + offX) > 0) {
            offX = 0 - transX;
        }
        if (offX < 0 && (transX + offX + sx - getWidth()) < 0) {
            offX = getWidth() - sx - transX;
        }
        if (offY > 0 && (transY + offY) > 0) {
            offY = 0 - transY;
        }
        if (offY < 0 && (transY + offY + sy - getHeight()) < 0) {
            offY = getHeight() - sy - transY;
        }
        mCurrentMatrix.postTranslate(offX, offY);
    }

    /**
     * Distance between the first two pointers, or 0 with one pointer, which fails the 10-pixel
     * checks in the zoom handler.
     */
    private float spacing(MotionEvent event) {
        float x = 0;
        if (event.getPointerCount() > 1) {
            x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }
        return x;
    }

    /**
     * Reads pointers 0 and 1, so it must only run when two pointers are down.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Pops the newest action. For stroke-affecting modes with no strokes since the last snapshot,
     * that snapshot is set aside and the counter restored to the count it covered. With a snapshot
     * after 10 strokes, the counter becomes 10 and then 9, so the replay draws the earlier
     * snapshot plus the remaining 9 strokes.
     */
    public void undo() {
        synchronized (mModesHistory) {
            if (mModesHistory.size() > 0) {
                Mode mode = mModesHistory.removeLast();

                mUndoHistory.addLast(mode);
                if (mode != Mode.Sticker && mode != Mode.EraseSticker) {
                    mStrokeUndoHistory.addLast(mStrokeHistory.removeLast());
                    if (mStrokesCountFromLastSave == 0 && mSavedFiles.size() > 0) {
                        mUndoSavedFiles.add(mSavedFiles.removeLast());
                        mStrokesCountFromLastSave = mStrokesCountList.removeLast();
                        mUndoStrokeCountList.add(mStrokesCountFromLastSave);
                    }
                    mStrokesCountFromLastSave--;
                    drawStrokesFromHistory();
                    // Replay calls setupStroke for each path and leaves the cap bitmaps in the
                    // last replayed color, so the current tool is built again here.
                    setupStroke(mCurrentMode, mCurrentColor);
                }
                // EraseAll is in both histories, so it is undone on both layers.
                if (mode == Mode.Sticker || mode == Mode.EraseSticker || mode == Mode.EraseAll) {
                    mStickersLayerUndoHistory.addLast(mStickersLayerHistory.removeLast());
                    drawStickersFromHistory();
                }
                invalidate();
            }
        }
    }

    /**
     * Mirrors undo. When the restored count reaches the count of the last set-aside snapshot, that
     * snapshot becomes current again: a counter of 9 rising to 10 matches 10, resets to 0 and
     * restores the file.
     */
    public void redo() {
        synchronized (mModesHistory) {
            if (mUndoHistory.size() > 0) {
                Mode mode = mUndoHistory.removeLast();

                mModesHistory.addLast(mode);

                if (mode != Mode.Sticker && mode != Mode.EraseSticker) {
                    mStrokeHistory.addLast(mStrokeUndoHistory.removeLast());
                    mStrokesCountFromLastSave++;
                    if (mUndoStrokeCountList.size() > 0 && mStrokesCountFromLastSave == mUndoStrokeCountList.getLast()) {
                        mStrokesCountFromLastSave = 0;
                        mSavedFiles.add(mUndoSavedFiles.removeLast());
                        mStrokesCountList.add(mUndoStrokeCountList.removeLast());
                    }
                    drawStrokesFromHistory();
                    // As in undo, the current tool is set up again after the replay.
                    setupStroke(mCurrentMode, mCurrentColor);
                }
                if (mode == Mode.Sticker || mode == Mode.EraseAll || mode == Mode.EraseSticker) {
                    mStickersLayerHistory.addLast(mStickersLayerUndoHistory.removeLast());
                    drawStickersFromHistory();
                }
                invalidate();
            }
        }
    }

    /**
     * Called on every touch-down, so starting a new action discards the redo lists and deletes the
     * snapshot files that only redo could reach.
     */
    public void clearUndoHistory() {
        synchronized (mModesHistory) {
            mUndoHistory.clear();
            mStrokeUndoHistory.clear();
            mStickersLayerUndoHistory.clear();

            for (String fileName : mUndoSavedFiles) {
                File file = mContext.getFileStreamPath(fileName);
                file.delete();
            }

            mUndoSavedFiles.clear();
        }
    }

    /**
     * Clears the stickers layer and replays it in order. Drawn-point counts are reset so eraser
     * paths are drawn in full again.
     */
    private void drawStickersFromHistory() {
        loadStickersLayer();
        for (Object o : mStickersLayerHistory) {
            if (o instanceof Sticker) {
                Sticker sticker = (Sticker) o;
                drawSticker(mStickersCanvas, sticker.getPath(), sticker.getPoint().x, sticker.getPoint().y, sticker.getScale(), sticker.getAlpha());
            } else {
                DrawingPath activePath = (DrawingPath) o;
                activePath.setDrawnPointsCount(0);
                // Eraser paths in the sticker history already hold layer coordinates, so they are
                // replayed unzoomed, as they were drawn.
                mStickersCanvas.setMatrix(null);
                drawPath(mStickersCanvas, activePath, false);
            }
        }
    }

    /**
     * Rebuilds the strokes layer from the newest snapshot and then redraws only the strokes added
     * after it. If the snapshot cannot be read, the error is printed and only those newer strokes
     * are drawn.
     */
    private void drawStrokesFromHistory() {
        loadStrokesLayer();
        if (mSavedFiles != null && mSavedFiles.size() > 0) {
            String fileName = mSavedFiles.getLast();
            try {
                FileInputStream fileStream = mContext.openFileInput(fileName);
                Bitmap bitmap = BitmapFactory.decodeStream(fileStream);
                mStrokeCanvas.drawBitmap(bitmap, mCurrentMatrix, mBitmapPaint);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // With 25 strokes and 5 since the last snapshot, indexes 20 to 24 are redrawn.
        for (int i = mStrokeHistory.size() - mStrokesCountFromLastSave; i < mStrokeHistory.size(); i++) {
            DrawingPath activePath = mStrokeHistory.get(i);
            activePath.setDrawnPointsCount(0);
            Mode mode = activePath.getMode();
            // Only eraser and paint modes are replayed here; other modes are skipped.
            boolean isPaintMode = mode == Mode.Crayon || mode == Mode.Pencil || mode == Mode.Spray || mode == Mode.Brush;
            // Rebuilds the tool's cap bitmap in this path's color before its stamps are drawn.
            setupStroke(mode, activePath.getColor());
            if (mode == Mode.EraseColor || mode == Mode.EraseAll || isPaintMode) {
                drawPath(mStrokeCanvas, activePath, false);
            }
        }
    }

    /**
     * Only the four stamp tools rebuild a cap; every other mode leaves the caps as they are.
     */
    private void setupStroke(Mode mode, int color) {
        switch (mode) {
            case Brush:
                setupBrushMode(color);
                break;
            case Pencil:
                setupPencilMode(color);
                break;
            case Crayon:
                setupCrayonMode(color);
                break;
            case Spray:
                setupSprayMode(color);
                break;
        }
    }

    /**
     * Renders a path in one of three ways: erasers as a CLEAR stroke on the given canvas, uniform
     * pencil as a plain stroke, and every other tool as cap bitmaps stamped along the path.
     * Stamping resumes from the path's drawn-points count, so repeated calls only add the new
     * part.
     */
    private void drawPath(Canvas canvas, DrawingPath activePath, boolean invalidate) {
        Mode mode = activePath.getMode();
        boolean isEraser = mode == Mode.EraseColor || mode == Mode.EraseSticker || mode == Mode.EraseAll;
        boolean isPencil = mode == Mode.Pencil && activePath.getStrokeMode() == StrokeMode.Uniform;
        if (isEraser) {
            mEraserPaint.setStrokeWidth(activePath.getStrokeWidth());
            canvas.drawPath(activePath, mEraserPaint);
            return;
        }
        if (!isPencil) {
            mPathMeasure.setPath(activePath, false);
            int pathLength = (int) mPathMeasure.getLength();
            float[] point = new float[2];
            float[] tan = new float[2];
            StrokeMode strokeMode = activePath.getStrokeMode();
            // Stamp spacing in layer pixels, never below 1: width 50 at density 5 gives 10, and
            // width 30 at density 16 gives 1.
            int distance = (int) (activePath.getStrokeWidth() / mStrokeDensity);
            distance = distance <= 0 ? 1 : distance;
            int totalPoints = activePath.getDrawnPointsCount();
            int startColor = activePath.getStartRainbowColor();
            for (int i = totalPoints; i < pathLength; i += distance) {
                if (strokeMode == StrokeMode.Rainbow) {
                    // Hue advances one step per stamp from the path's start: stamp offset 40 with
                    // spacing 4 and start 350 gives (10 + 350) % 360 = 0. The lighting filter
                    // multiplies the white paint by that hue.
                    int hue = (i / distance + startColor) % 360;
                    float[] hsv = new float[]{hue, 1, 1};
                    LightingColorFilter filter = new LightingColorFilter(Color.HSVToColor(hsv), 1);
                    mStrokePaint.setColor(Color.WHITE);
                    mStrokePaint.setColorFilter(filter);
                    ColorFilterGenerator.adjustHue(hue % 360 - 180);
                } else {
                    mStrokePaint.setColor(activePath.getColor());
                    mStrokePaint.setColorFilter(null);
                }
                mPathMeasure.getPosTan(i, point, tan);
                // Tangent direction in degrees plus 90, used to turn brush and crayon stamps along
                // the stroke.
                float angle = (float) (90 + Math.atan2(tan[1], tan[0]) * 180 / Math.PI);
                drawPoint(mStrokeCanvas, activePath, point, angle, invalidate);
                // Tracks the next offset to stamp: a length of 23 with spacing 4 stamps at 0, 4 up
                // to 20 and stores 24, so the next call starts at 24.
                totalPoints = totalPoints + distance;
            }
            activePath.setDrawnPointsCount(totalPoints);
        } else {
            // Uniform pencil paths keep their own color, width and alpha with no filter.
            mStrokePaint.setColor(activePath.getColor());
            mStrokePaint.setStrokeWidth(activePath.getStrokeWidth());
            mStrokePaint.setColorFilter(null);
            mStrokePaint.setAlpha(activePath.getAlpha());
            canvas.drawPath(activePath, mStrokePaint);
        }
    }

    /**
     * Empties all in-memory history under the shared lock and resets the counter; snapshot files
     * are deleted separately by deleteTempFiles.
     */
    public void clearHistory() {
        synchronized (mModesHistory) {
            mModesHistory.clear();
            mUndoHistory.clear();
            mStickersLayerHistory.clear();
            mStickersLayerUndoHistory.clear();
            mStrokeHistory.clear();
            mStrokeUndoHistory.clear();
            mStrokesCountList.clear();
            mStrokesCountFromLastSave = 0;
            mUndoStrokeCountList.clear();
        }
    }

    /**
     * Stamp tools get a cap in the current color at once. Pencil rebuilds a white cap only for
     * Rainbow, since a uniform pencil draws a plain path; other modes only change the current
     * mode.
     */
    public void setMode(Mode mode) {
        mCurrentMode = mode;
        switch (mode) {
            case Brush:
                setupBrushMode(mCurrentColor);
                break;
            case Pencil:
                if (mCurrentStrokeMode == StrokeMode.Rainbow)
                    setupPencilMode(Color.WHITE);
                break;
            case Crayon:
                setupCrayonMode(mCurrentColor);
                break;
            case Spray:
                setupSprayMode(mCurrentColor);
                break;
        }
    }

    /**
     * The order matters: the layers are wiped, temp files deleted and history cleared before
     * loadLayers, and mSavedPicture is dropped first so the reload makes blank layers instead of
     * reading the saved ones.
     */
    public void clearAll() {
        // Drawing layers are cleared from memory
        mStrokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mStickersCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Remove all saved temp files
        deleteTempFiles();

        // Clear in-memory history
        clearHistory();

        // Set this null because we have to override previous saved data
        mSavedPicture = null;

        // Reload the layers
        loadLayers();

        invalidate();
    }

    /**
     * Exactly 1.0 resets the matrix to identity and drops any pan; other levels only update the
     * stored scale.
     */
    public void setZoomLevel(float level) {
        mCurrentScale = level;
        setStrokeWidth(mCurrentStrokeWidth);
        if (level == 1.0f) {
            mCurrentMatrix.set(new Matrix());
        }
        invalidate();
    }

    public void setZoomListener(ZoomListener zoomListener) {
        this.mZoomListener = zoomListener;
    }

    /**
     * Steps the page rotation by 90 degrees, wrapping 270 back to 0, and rebuilds only the
     * background; the stroke and sticker layers are left as they are.
     */
    public void rotateBackground() {
        float rotation = mColoringPage.getRotation() + 90;
        if (rotation >= 360)
            rotation = 0;
        mColoringPage.setRotation(rotation);
        loadBackgroundLayer();
    }

    /**
     * Places a cap scaled so its width equals the stroke width, with its top-left offset by half
     * that width: width 40 over an 80-pixel cap gives scale 0.5 at (x - 20, y - 20). Brush and
     * crayon caps are then turned about the point. When asked, a square of half-side dstSize
     * around the point is mapped to the screen and invalidated.
     */
    private void drawPoint(Canvas canvas, DrawingPath activePath, float[] point, float angle, boolean invalidate) {
        float strokeWidth = activePath.getStrokeWidth();
        Mode mode = activePath.getMode();
        int alpha = activePath.getAlpha();
        int dstSize = (int) (mCurrentScale * strokeWidth * 0.7f);
        float x = point[0];
        float y = point[1];
        int xStroke = (int) (x - (strokeWidth / 2.0f));
        int yStroke = (int) (y - (strokeWidth / 2.0f));
        // The crayon variant is picked from the coordinates, so replays choose the same texture:
        // point (13, 6) gives 19 % 4 = 3.
        int randomVal = (int) (x + y);
        // Caps exist only after a setup method has run for that tool; a null cap draws nothing.
        Bitmap bitmap = getStrokeCap(mode, randomVal);
        if (bitmap != null) {
            int bSize = bitmap.getWidth();
            float scale = strokeWidth / bSize;
            Matrix matrix = new Matrix();
            matrix.preScale(scale, scale);
            matrix.postTranslate(xStroke, yStroke);

            if (mode == Mode.Brush || mode == Mode.Crayon) {
                matrix.postRotate(angle, x, y);
            }
            mStrokePaint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, matrix, mStrokePaint);
            if (invalidate) {
                float left = point[0] - dstSize;
                float top = point[1] - dstSize;
                float right = left + dstSize * 2;
                float bottom = top + dstSize * 2;
                RectF dirtyRectF = new RectF(left, top, right, bottom);
                mCurrentMatrix.mapRect(dirtyRectF);
                Rect dirtyRect = new Rect();
                dirtyRectF.roundOut(dirtyRect);
                invalidate(dirtyRect);
            }
        }
    }

    /**
     * Brush and any mode not listed fall to the brush cap.
     */
    private Bitmap getStrokeCap(Mode mode, int randomVal) {
        Bitmap bitmap;
        switch (mode) {
            case Pencil:
                bitmap = mBitmapPencil;
                break;
            case Crayon:
                bitmap = getCrayon(randomVal);
                break;
            case Spray:
                bitmap = mBitmapSpray;
                break;
            default:
                bitmap = mBitmapBrush;
                break;
        }
        return bitmap;
    }

    /**
     * A negative sum gives a negative remainder in Java, which falls to the default, the first
     * crayon.
     */
    private Bitmap getCrayon(int randomVal) {
        Bitmap bitmap;
        switch (randomVal % 4) {
            case 1:
                bitmap = mBitmapCrayon1;
                break;
            case 2:
                bitmap = mBitmapCrayon2;
                break;
            case 3:
                bitmap = mBitmapCrayon3;
                break;
            default:
                bitmap = mBitmapCrayon0;
                break;
        }
        return bitmap;
    }

    /**
     * Fills a bitmap with the color, then DST_IN keeps the color only where the pencil texture is
     * opaque, giving a tinted cap with the texture's alpha.
     */
    private void setupPencilMode(int color) {
        mStrokeDensity = 10.0f;
        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Bitmap bitmapTemp = BitmapFactory.decodeResource(getResources(), R.drawable.pencil);
        int width = bitmapTemp.getWidth();
        int height = bitmapTemp.getHeight();
        mBitmapPencil = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmapPencil);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmapTemp, 0, 0, maskPaint);
        bitmapTemp.recycle();
    }

    /**
     * Draws a round dot as wide as the texture, then SRC_ATOP lays the brush texture only over
     * that dot.
     */
    private void setupBrushMode(int color) {
        mStrokeDensity = 16.0f;
        Bitmap bitmapTemp = BitmapFactory.decodeResource(getResources(), R.drawable.brush);
        int width = bitmapTemp.getWidth();
        int height = bitmapTemp.getHeight();
        mBitmapBrush = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(mBitmapBrush);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        tempCanvas.drawPoint(width / 2, height / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        tempCanvas.drawBitmap(bitmapTemp, 0, 0, paint);
        bitmapTemp.recycle();
    }

    /**
     * Same tinting as the pencil with the spray texture, stamped less densely.
     */
    private void setupSprayMode(int color) {
        mStrokeDensity = 15.0f;
        Paint maskPaint = new Paint();
        maskPaint.setFilterBitmap(true);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Bitmap bitmapTemp = BitmapFactory.decodeResource(getResources(), R.drawable.spray_brush);
        int width = bitmapTemp.getWidth();
        int height = bitmapTemp.getHeight();
        mBitmapSpray = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmapSpray);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmapTemp, 0, 0, maskPaint);
        bitmapTemp.recycle();
    }

    /**
     * Builds four tinted crayon variants. DST_OUT removes the color wherever the texture is
     * opaque, so the texture's solid areas become the gaps in the stroke, the reverse of the
     * pencil mask.
     */
    private void setupCrayonMode(int color) {
        mStrokeDensity = 5.0f;
        Bitmap bitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.crayon1);
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.crayon2);
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.crayon3);
        Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.crayon4);
        mBitmapCrayon0 = bitmap0.copy(Bitmap.Config.ARGB_8888, true);
        mBitmapCrayon1 = bitmap1.copy(Bitmap.Config.ARGB_8888, true);
        mBitmapCrayon2 = bitmap2.copy(Bitmap.Config.ARGB_8888, true);
        mBitmapCrayon3 = bitmap3.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(mBitmapCrayon0);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        canvas.drawColor(color);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(bitmap0, 0, 0, paint);
        bitmap0.recycle();

        Canvas canvas1 = new Canvas(mBitmapCrayon1);
        canvas1.drawColor(color);
        canvas1.drawBitmap(bitmap1, 0, 0, paint);
        bitmap1.recycle();

        Canvas canvas2 = new Canvas(mBitmapCrayon2);
        canvas2.drawColor(color);
        canvas2.drawBitmap(bitmap2, 0, 0, paint);
        bitmap2.recycle();

        Canvas canvas3 = new Canvas(mBitmapCrayon3);
        canvas3.drawColor(color);
        canvas3.drawBitmap(bitmap3, 0, 0, paint);
        bitmap3.recycle();
    }

    /**
     * Deletes the current and set-aside snapshot files from app-private storage; the name lists
     * themselves are left as they are.
     */
    public void deleteTempFiles() {
        for (String fileName : mSavedFiles) {
            File file = mContext.getFileStreamPath(fileName);
            file.delete();
        }

        for (String fileName : mUndoSavedFiles) {
            File file = mContext.getFileStreamPath(fileName);
            file.delete();
        }
    }

    /**
     * True while any committed action remains in history, so undoing everything makes it false.
     */
    public boolean needsToSave() {
        return mModesHistory.size() > 0;
    }

    /**
     * Uniform paints in the chosen color; Rainbow cycles the hue stamp by stamp along the path.
     */
    public enum StrokeMode {
        Uniform,
        Rainbow,
    }

    /**
     * Drawing tools, gesture states used by processZoomAndDrag (Drag and Zoom) and eraser targets;
     * Stroke is only the initial value.
     */
    public enum Mode {
        Brush,
        Pencil,
        Crayon,
        Spray,
        Drag,
        Stroke,
        Sticker,
        Zoom,
        EraseAll,
        EraseSticker,
        EraseColor
    }

    /**
     * Writes a PNG snapshot of the strokes layer only when mIsSaveUndoBitmap is set, no other save
     * is running and at least 10 strokes have been added since the last snapshot. The count is
     * pushed before the reset so it stays paired with the file, which is named by the current time
     * in milliseconds.
     */
    class SaveUndoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (!mIsSavingUndoImage && mIsSaveUndoBitmap) {
                    mIsSavingUndoImage = true;
                    if (mStrokesCountFromLastSave >= 10) {
                        Calendar calendar = Calendar.getInstance();
                        long timestamp = calendar.getTimeInMillis();
                        mStrokesCountList.add(mStrokesCountFromLastSave);
                        mStrokesCountFromLastSave = 0;
                        String fileName = String.valueOf(timestamp);
                        FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                        mStrokesLayerBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        mSavedFiles.add(fileName);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The busy flag is cleared even when writing fails, so a later task can try again.
                mIsSavingUndoImage = false;
            }
            return null;
        }
    }
}
