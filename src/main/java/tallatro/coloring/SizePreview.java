package tallatro.coloring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Previews the current tool size. In sticker mode it draws the sticker bitmap scaled by the stroke
 * width; otherwise it draws a single round-capped point whose diameter is the stroke width. The
 * starting width comes from the saved last stroke width. setStrokeWidth, setStrokeAlpha and size
 * changes each invalidate the view so it redraws.
 */
public class SizePreview extends View {
        public static final int MODE_STICKER = 0;
        public static final int MODE_STROKE = 1;
        private Paint mPaint;
        private int mCurrentMode;
        private Matrix mMatrix;
        private String mCurrentStickerPath;
		  private Context mContext;
    		private BitmapManager mBitmapManager;
    		private int mHeight;
    		private float mWidth;
    		
        public SizePreview(Context context, AttributeSet attrs) {
                super(context, attrs);

                mPaint = new Paint();		
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setFilterBitmap(true);
                mPaint.setAntiAlias(true);
                mPaint.setAlpha(255);

		          mContext = context;
		          mBitmapManager = new BitmapManager();

                MySharedPref mySharedPref = new MySharedPref(context);
                mPaint.setStrokeWidth(mySharedPref.getLastStrokeWidth());
                mMatrix = new Matrix();
                
                refresh();
        }

        /**
         * The mode and sticker setters do not redraw; the change appears after the next refresh or
         * width or alpha change.
         */
        public void setMode(int mode) {
                mCurrentMode = mode;
        }
        
        public void setSticker(String path) {
                mCurrentStickerPath = path;
        }
        
        public void setStrokeWidth(int size) {
                mPaint.setStrokeWidth(size);
                refresh();
        }
        
        public void refresh() {
                invalidate();
        }
        
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                
                mWidth = w;
                mHeight = h;
                refresh();
        }

        
        @Override
        protected void onDraw(Canvas canvas) {
            Bitmap bmp = mBitmapManager.getBitmapFromAssets(mContext, mCurrentStickerPath);
            
            if (mCurrentMode == MODE_STICKER) {
                // A width of 60 means natural size. For example, width 30 gives scale 0.5, so a
                // 120 px sticker draws 60 px wide, and in a 200 px view deltaX is 100 - 30 = 70.
                float scale = mPaint.getStrokeWidth() / 60;
                int deltaX = (int) ((getWidth() / 2) - (bmp.getWidth() * scale) / 2);

                // Stickers draw fully opaque, overriding any alpha set through setStrokeAlpha.
                mPaint.setAlpha(255);
                mMatrix.reset();
                mMatrix.preScale(scale, scale);
                // The same offset is used on both axes, which centres the sticker when the view is
                // square.
                mMatrix.postTranslate(deltaX, deltaX);
                canvas.drawBitmap(bmp, mMatrix, mPaint);
            }
            else {
                // With the ROUND cap, a point draws as a filled circle as wide as the stroke
                // width.
                canvas.drawPoint(mWidth / 2, mHeight / 2, mPaint);
            }
        }
        
        public void setStrokeAlpha(int alpha) {
            mPaint.setAlpha(alpha);
            refresh();
        }
        
}
