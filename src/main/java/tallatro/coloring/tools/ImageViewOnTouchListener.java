/*
 * Drives the pressed state of mImageView from touch events and decides on release whether the
 * touch counts as a click.
 */
package tallatro.coloring.tools;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes an image behave as a button: it shows its pressed state while touched, and
 * onImageButtonClick runs when the touch ends on it.
 */
public abstract class ImageViewOnTouchListener implements View.OnTouchListener {

	private ImageView mImageView;

	public ImageViewOnTouchListener(ImageView imageView) {
		mImageView = imageView;
	}

	public abstract void onImageButtonClick(View v);

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mImageView.setPressed(true);
			break;
		// The click fires only if the release point lies inside the touched view's bounds, edges
		// included; a release outside just clears the pressed state.
		case MotionEvent.ACTION_UP:
			mImageView.setPressed(false);
			if (event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth()
					&& event.getY() <= v.getHeight()) {
				onImageButtonClick(v);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mImageView.setPressed(false);
			break;
		default:
			break;
		}
		// Consuming every event is needed so the later UP and CANCEL events reach this listener
		// after DOWN.
		return true;
	}
}
