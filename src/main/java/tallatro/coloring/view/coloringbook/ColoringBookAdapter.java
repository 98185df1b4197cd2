/*
 * Grid adapter that decodes every page thumbnail of a book up front and pairs it with its page.
 * The constructor loads bitmaps from the book's asset folder through BitmapManager into a fixed
 * array. getView shows the stored image and toggles a lock icon by the page's enabled flag, and
 * recycle releases every bitmap. After recycle the items hold null images, so ColoringBookActivity
 * builds a new adapter on each resume instead of reusing one.
 */
package tallatro.coloring.view.coloringbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.BitmapManager;
import tallatro.coloring.dto.ColoringBook;
import tallatro.coloring.dto.ColoringPage;

public class ColoringBookAdapter extends BaseAdapter {

    private Context mContext;
    private ColoringBook mColoringBook;
    private ColoringBookItem[] items;
    private BitmapManager mBitmapManager;

    public ColoringBookAdapter(Context context, ColoringBook book, List<ColoringPage> pages) {
        mContext = context;
        mColoringBook = book;
        items = new ColoringBookItem[pages.size()];
        mBitmapManager = new BitmapManager();
        // The loop runs backwards, but each item is stored at its own index, so item order matches
        // pages.
        for (int i = pages.size() - 1; i >= 0; i--) {
            ColoringBookItem item = new ColoringBookItem();
            ColoringPage page = pages.get(i);
            item.setData(page);
            // Every thumbnail is decoded here at once, so memory grows with the page count, not
            // with how many cells are visible.
            item.setImage(getAssetBitmap(page.getThumbFile()));
            items[i] = item;
        }
    }

    private Bitmap getAssetBitmap(String file) {
        return mBitmapManager.getBitmapFromAssets(mContext, mColoringBook.getFolder(), file);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the ColoringPage, not the item wrapper; ColoringBookActivity casts
        // getItemAtPosition to ColoringPage and relies on this.
        return items[position].getData();
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A row is inflated only when the grid has none to reuse; reused rows carry their
        // ViewHolder in the tag, so findViewById runs once per row view.
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.adapter_coloring_book_item,
                    null);

            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.ivImage);
            holder.lockIcon = (ImageView) view.findViewById(R.id.lock);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ColoringBookItem item = items[position];
        if (item != null) {
            holder.image.setImageBitmap(item.getImage());
            if (item.data.isEnabled()) {
                holder.lockIcon.setVisibility(View.GONE);
            } else {
                holder.lockIcon.setVisibility(View.VISIBLE);
            }
        }
        return view;

    }

    /**
     * Recycles each thumbnail and clears its reference, so a second call skips items already
     * released.
     */
    public void recycle() {
        for (ColoringBookItem item : items) {
            Bitmap b = item.getImage();
            if (b != null) {
                item.getImage().recycle();
                item.setImage(null);
            }
        }
    }

    /**
     * Caches the image and lock views of one inflated row.
     */
    private static class ViewHolder {
        ImageView image;
        ImageView lockIcon;
    }

    private class ColoringBookItem {
        Bitmap image;
        ColoringPage data;

        public void setData(ColoringPage data) {
            this.data = data;
        }

        public ColoringPage getData() {
            return data;
        }

        public void setImage(Bitmap image) {
            this.image = image;
        }

        public Bitmap getImage() {
            return image;
        }
    }
}
