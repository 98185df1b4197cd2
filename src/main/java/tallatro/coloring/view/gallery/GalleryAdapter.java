/*
 * Serves the saved paintings in list order, each as its thumbnail image.
 */
package tallatro.coloring.view.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.dto.SaveData;

/**
 * The gallery strip: one thumbnail per saved painting or arrow.
 */
public class GalleryAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The list is held by reference, not copied, so changes to it show once the adapter is told to
	 * refresh.
	 */
	private List<SaveData> items;

	public GalleryAdapter(Context context, List<SaveData> savedData) {
		mContext = context;
		items = savedData;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Returns the database id, so click listeners receive it; an unsaved painting gives -1.
		return items.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.adapter_gallery, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.ivImage);
		// A null thumbnail leaves the recycled image empty instead of showing the previous row's
		// picture.
		image.setImageBitmap(items.get(position).getThumbnail());
		return convertView;
	}
}
