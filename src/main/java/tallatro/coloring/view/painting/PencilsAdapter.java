/*
 * Shows one swatch bitmap per BrushesData and gives the row at selectedIndex a highlight
 * background.
 */
package tallatro.coloring.view.painting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.dto.BrushesData;

/**
 * Swatch rows of the painter; the selected swatch is marked.
 */
public class PencilsAdapter extends BaseAdapter {

	/**
	 * A single drawable instance is shared; only one row shows it at a time, since only one index
	 * is marked.
	 */
	private final Drawable HIGHLIGHTED_ITEM;
	private Context mContext;
	private BrushesData[] items;
	/**
	 * Defaults to 0, so the first swatch is marked until another is chosen.
	 */
	private int selectedIndex;

	public PencilsAdapter(Context context, BrushesData[] pencils) {
		HIGHLIGHTED_ITEM = context.getResources().getDrawable(R.drawable.item_selected_bg);
		mContext = context;
		items = pencils;
	}

	public int getCount() {
		return items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_pencils, null);
		}
		image = (ImageView) convertView.findViewById(R.id.ivImage);
		image.setImageBitmap(items[position].mBitmap);
		// The background is cleared on every other row because a recycled view may still carry the
		// highlight.
		convertView.setBackgroundDrawable(position == selectedIndex ? HIGHLIGHTED_ITEM : null);
		return convertView;
	}

	public void setSelectedIndex(int position) {
		// Only stores the index; the marker moves when the list next rebinds its views, for
		// example after notifyDataSetChanged.
		selectedIndex = position;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
}
