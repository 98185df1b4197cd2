/*
 * Common setup for each screen: on create it keeps itself as context, opens the shared preferences
 * and becomes MyApplication's current activity, and it tracks at most one progress dialog so that
 * showWait and hideWait pair up.
 */
package tallatro.coloring;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import tallatro.alphabet.tracer.imaginarium.gplay.R;

/**
 * Base of every screen: keeps the context, the shared preferences and a wait dialog, and makes
 * itself the current activity of MyApplication.
 */
public class BaseActivity extends Activity {

	protected Activity mContext;
	protected Activity mActivity;
	protected MySharedPref mMySharedPref;

	private ProgressDialog mWaitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mMySharedPref = new MySharedPref(getApplicationContext());
		MyApplication.get().setCurrentActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on every resume because onCreate runs only once, while another screen
		// may have become current in between, and ActivityManager launches from whichever is
		// current.
		MyApplication.get().setCurrentActivity(this);
	}

	public void showWait() {
		showWait(getString(R.string.please_wait));
	}

	public void showWait(String message) {
		// Closes any dialog still open so only one is ever tracked; the new one is indeterminate
		// and not cancellable, so only hideWait closes it.
		hideWait();
		mWaitDialog = ProgressDialog.show(this, null, message, true, false);
	}

	/**
	 * May be called from a worker thread: the dialog is closed on the UI thread.
	 */
	public void hideWait() {
		final ProgressDialog dialog = mWaitDialog;
		// Cleared before posting, so a second call finds null and does not dismiss the same dialog
		// twice.
		mWaitDialog = null;
		if (dialog != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Drops the drawables and callbacks of a view tree so that its bitmaps can be freed.
	 */
	protected void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			// AdapterView refuses removeAllViews with an exception, so its children are unbound
			// but left attached.
			if (!(view instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
	}
}
