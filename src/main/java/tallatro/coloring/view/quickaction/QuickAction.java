/*
 * Inflates one pop-up layout, fills its track with a view per added ActionItem and shows it as a
 * drop-down below an anchor. The click listener is read at tap time, so it may be set before or
 * after the items are added.
 */
package tallatro.coloring.view.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import tallatro.alphabet.tracer.imaginarium.gplay.R;

/**
 * A pop-up of action icons shown by an anchor view. A tap on an item calls the listener and closes
 * the pop-up.
 */
public class QuickAction {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private LayoutInflater mInflater;
	private PopupWindow mWindow;
	private LinearLayout mTrack;
	private OnActionItemClickListener mItemClickListener;
	private int mChildPos;

	public QuickAction(Context context, int orientation) {
		mInflater = LayoutInflater.from(context);
		View root = mInflater.inflate(R.layout.popup_vertical, null);
		mTrack = (LinearLayout) root.findViewById(R.id.tracks);
		// Any value other than HORIZONTAL gives a vertical track.
		mTrack.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL
				: LinearLayout.VERTICAL);
		// Focusable, with a transparent background and outside touches allowed, so a tap outside
		// closes the pop-up.
		mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void addActionItem(final ActionItem action) {
		// Inflated against the track so its layout params suit a LinearLayout, but attached only
		// later by addView.
		View item = mInflater.inflate(R.layout.action_item_vertical, mTrack, false);
		ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
		TextView title = (TextView) item.findViewById(R.id.tv_title);
		icon.setImageDrawable(action.getIcon());
		// A null or empty title hides the text view, leaving an icon-only item.
		if (action.getTitle() == null || action.getTitle().length() == 0) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(action.getTitle());
		}
		// Positions count up from 0 in the order items are added and reach the listener as pos.
		final int pos = mChildPos++;
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				mWindow.dismiss();
			}
		});
		mTrack.addView(item);
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}
}
