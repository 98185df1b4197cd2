/*
 * Drives the stroke-size panel: a vertical seek bar whose range is the maxStrokeSize dimension and
 * whose value is reported to one StrokeWidthChangedListener. The current size starts from the
 * saved last stroke width and is written back to preferences each time the panel is hidden.
 * Showing the panel resets the bar's range and position, publishes the current size, then attaches
 * the progress listener. A listener should therefore be set before the first show if it is to
 * receive that value.
 */
package tallatro.coloring;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.verticalseekbar.VerticalSeekBar;
import tallatro.coloring.view.painting.PainterView;

public class SizeSliderView {
    
    public static final int MODE_STICKER = 0;
    public static final int MODE_STROKE = 1;
	private static final int MAX_STICKER_SIZE = 70;
    
    private RelativeLayout rlSizeSlider;
    private VerticalSeekBar mVerticalSeekBar;
    
    private MySharedPref mySharedPref;
    
    private Context mContext;

    
    private int mode=MODE_STROKE;
    
    private StrokeWidthChangedListener mListener;

    private int maxStrokeSize;
    private int mCurrentScale;
    
    public SizeSliderView(Activity act, PainterView painterView) {
        mContext = act;
        
        
		// getDimension returns pixels for the current density; the cast drops any fraction.
		maxStrokeSize  = (int)mContext.getResources().getDimension(R.dimen.maxStrokeSize);

        rlSizeSlider = (RelativeLayout) act.findViewById(R.id.rlSizeSlider);
        
        mVerticalSeekBar = (VerticalSeekBar) act.findViewById(R.id.sbSize);
        mySharedPref = new MySharedPref(act);

        mCurrentScale = mySharedPref.getLastStrokeWidth();
        
    }    
    
    public int getVisibility() {
        return rlSizeSlider.getVisibility();
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public int getMode() {
        return mode;
    }    
    
    public void setVisibility(int v) {
        rlSizeSlider.setVisibility(v);
   
        
        // Hiding stores mCurrentScale as the last stroke width, which this class and SizePreview
        // read back when they are created.
        if (v != View.VISIBLE)
        	mySharedPref.setLastStrokeWidth(mCurrentScale);
        else if (v == View.VISIBLE) {
			 mVerticalSeekBar.setMax(maxStrokeSize);
	         mVerticalSeekBar.setProgress(mCurrentScale);
	         // Sent directly because, on the first show, the seek bar listener is attached only
	         // after this point.
	         publishProgress(mCurrentScale);
        
            
	         mVerticalSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
	                 @Override
	                 public void onStopTrackingTouch(VerticalSeekBar seekBar) {
	
	                 }
	                 
	                 @Override
	                 public void onStartTrackingTouch(VerticalSeekBar seekBar) {
	                 }
	                 
	                 @Override
	                 public void onProgressChanged(VerticalSeekBar seekBar, int progress,
	                                 boolean fromUser) {
	                     // Progress of 0 or 1 is raised to 2 before it is stored and published;
	                     // dragging to 1 publishes 2.
	                     if (progress <= 1)
	                     	progress = 2;

	                     mCurrentScale = progress;
	                     
	                     publishProgress(progress);
	                 }
	         });
        }
    }
    
    public void setX(float x) {
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) rlSizeSlider.getLayoutParams();
        layoutParams.x = (int)x;
    }
    
    public void setY(float y) {
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) rlSizeSlider.getLayoutParams();
        layoutParams.y = (int)y;
    }   

    public int getHeight() {
            return (int) (180 * mContext.getResources().getDisplayMetrics().density + 0.5);
    }
    
    public int getWidth() {
            return (int) (40 * mContext.getResources().getDisplayMetrics().density + 0.5);
    }    
    
    private void publishProgress(int progress) {
    	// Without a listener, the size is still kept in mCurrentScale by the progress callback.
    	if (mListener != null) {
    		mListener.onStrokeWidthChanged(progress);
    	}
    }

    public void setStrokeWidthChangedListener(StrokeWidthChangedListener listener) {
    	mListener = listener;
    }
}
