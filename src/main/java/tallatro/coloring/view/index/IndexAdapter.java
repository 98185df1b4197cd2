/*
 * Serves one image per OptionIndex, in list order, for the index screen's row.
 */
package tallatro.coloring.view.index;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.dto.OptionIndex;

/**
 * The index row: one image per option.
 */
public class IndexAdapter extends BaseAdapter {

	private Context mContext;
	private List<OptionIndex> items;

	public IndexAdapter(Context context, List<OptionIndex> options) {
		mContext = context;
		items = options;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so listeners receive the item's index.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled view is rebound rather than inflated again; inflating without a parent
			// leaves the layout params for the list to supply.
			convertView = View.inflate(mContext, R.layout.adapter_index, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.ivImage);
		image.setImageBitmap(items.get(position).getImage());
		return convertView;
	}
}
