/*
 * Lays every adapter item out as a child at once, side by side from the left padding, and slides
 * them all by one scroll offset. A data change only sets a flag; the next measure or layout pass
 * rebuilds the children through fillChildren, and onLayout then works out how far the row may
 * scroll. Touches reach the children first and then a gesture detector, whose drags move the row
 * and whose taps select the item under the finger.
 */
package tallatro.coloring.horizontalListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's items in one row and scrolls them sideways on a drag. A tap on an item calls
 * both the item-click and the item-selected listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true so the first measure pass builds the children.
	 */
	private boolean mDataChanged = true;
	/**
	 * Pixels the row is shifted left, kept between 0 and mMaxScrollX.
	 */
	private int mScrollX;
	private int mMaxScrollX;
	private int mSelectedPosition = INVALID_POSITION;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true makes dispatchTouchEvent claim the DOWN, so the rest of the
				// gesture keeps arriving here.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// moves the items left.
				scrollRow((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Old children belong to the old adapter, so they are dropped rather than reused, and the
		// row starts again at its left edge.
		removeAllViewsInLayout();
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// Child index equals adapter position because fillChildren adds exactly one child per
		// item, in order.
		return getChildAt(mSelectedPosition);
	}

	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
	}

	/**
	 * Binds a view for each item, handing the earlier view of that position in for reuse.
	 */
	private void fillChildren() {
		// Both onMeasure and onLayout call this; the flag makes only the first of them rebuild.
		if (!mDataChanged) {
			return;
		}
		mDataChanged = false;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			// The child that held the same position before is offered as convertView, so adapters
			// can rebind it instead of inflating.
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillChildren();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Width is left unconstrained unless the item asks for an exact size, so items keep
			// their natural width however narrow the row is.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(), params.height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Width always takes the parent's size; height grows to the tallest child plus padding,
		// clipped under AT_MOST and left as given under EXACTLY.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = maxHeight + getPaddingTop() + getPaddingBottom();
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
					? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fillChildren();
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// Example: three 100 px items with 10 px padding on each side in a 200 px row give 320 -
		// 200 = 120 px of scroll; a row wider than its content gets 0.
		mMaxScrollX = Math.max(0, total + getPaddingLeft() + getPaddingRight() - (right - left));
		// Clamped so a list that shrank does not stay scrolled past its end.
		mScrollX = Math.min(mScrollX, mMaxScrollX);
		int x = getPaddingLeft() - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(x, getPaddingTop(), x + width, getPaddingTop() + child.getMeasuredHeight());
			x += width;
		}
	}

	private void scrollRow(int dx) {
		int scrollX = Math.max(0, Math.min(mMaxScrollX, mScrollX + dx));
		if (scrollX != mScrollX) {
			// Example: moving the offset from 40 to 70 gives delta -30, shifting every child 30 px
			// left, the same place onLayout would put them from mScrollX.
			int delta = mScrollX - scrollX;
			mScrollX = scrollX;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(delta);
			}
			invalidate();
		}
	}

	private void onTap(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The event and the child bounds are both in this view's coordinates; the first child
			// hit wins.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				long id = mAdapter.getItemId(i);
				mSelectedPosition = i;
				performItemClick(child, i, id);
				OnItemSelectedListener listener = getOnItemSelectedListener();
				if (listener != null) {
					listener.onItemSelected(this, child, i, id);
				}
				return;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, then the detector always sees it too; true is returned if
		// either used it.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
