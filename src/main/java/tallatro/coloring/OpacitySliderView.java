/*
 * Wraps the opacity panel and its vertical seek bar from the activity's layout, turning bar moves
 * into alpha values for one OpacityChangedListener. The bar runs from 0 to 255, and every progress
 * change goes through publishProgress, which also remembers the value. The panel hides itself when
 * it loses focus, and callers place it with setX and setY inside an AbsoluteLayout.
 */
package tallatro.coloring;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.verticalseekbar.VerticalSeekBar;

public class OpacitySliderView { 
	private RelativeLayout rlOpacitySlider;
	private VerticalSeekBar mVerticalSeekBar;
	private Context mContext;
	private OpacityChangedListener mListener;
	
	private int mCurrentAlpha = 255;

	public OpacitySliderView(Activity act) {
		mContext = act;
		
		rlOpacitySlider = (RelativeLayout) act.findViewById(R.id.rlOpacitySlider);
		rlOpacitySlider.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					rlOpacitySlider.setVisibility(View.GONE);
				}
			}
		});

		mVerticalSeekBar = (VerticalSeekBar) act.findViewById(R.id.sbOpacity);
		mVerticalSeekBar.setMax(255);
        // The initial progress is set before the change listener is attached, so no listener
        // receives it.
        mVerticalSeekBar.setProgress(mCurrentAlpha);		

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
				publishProgress(progress);
			}
		});
	}
	
	public int getVisibility() {
		return rlOpacitySlider.getVisibility();
	}
	
	public void setVisibility(int v) {
		rlOpacitySlider.setVisibility(v);
	}
	
	public void setX(float x) {
		// The panel's parent must be an AbsoluteLayout, or this cast throws; the new x is written
		// into the existing params and takes effect at the next layout pass.
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) rlOpacitySlider.getLayoutParams();
		layoutParams.x = (int)x;
	}
	
	public void setY(float y) {
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) rlOpacitySlider.getLayoutParams();
		layoutParams.y = (int)y;
	}   
	

	public int getHeight() {
		// Converts 180 dp to pixels and rounds: at density 2.0 this gives 360.5, which is
		// truncated to 360.
		return (int) (180 * mContext.getResources().getDisplayMetrics().density + 0.5);
	}
	
	public int getWidth() {
		return (int) (40 * mContext.getResources().getDisplayMetrics().density + 0.5);		
	}
	
	public void publishProgress(int progress) {
		mCurrentAlpha = progress;
		// A listener must be set before the bar first moves, because this call does not check for
		// null.
		mListener.onOpacityChanged(progress);
	}
	
	public void setOpacityChangedListener(OpacityChangedListener listener) {
		mListener = listener;
	}
}
