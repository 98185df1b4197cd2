/*
 * Adapter for a sticker list. Each row shows a sticker's bitmap, a highlight behind the selected
 * sticker when it is enabled, and a lock overlay on locked stickers whose image depends on the
 * row's position. Row views are reused through a ViewHolder stored as the view's tag. setItems and
 * setSelectedIndex only change fields and do not call notifyDataSetChanged, so the caller must
 * refresh the list afterwards.
 */
package tallatro.coloring.view.painting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.dto.StickersData;

public class StickersAdapter extends BaseAdapter {
    /**
     * Loaded once in the constructor and shared by every highlighted row.
     */
    private final Drawable HIGHLIGHTED_ITEM;

    private Context mContext;
    private List<StickersData> items;

    /**
     * Starts at 0, so the first item is highlighted until a selection is set, provided that item
     * is enabled.
     */
    private int selectedIndex;

    /**
     * A locked item at this position gets the "first" lock overlay; other locked items get the
     * middle or last overlay.
     */
    private int initialLockedPosition = 10;

    public StickersAdapter(Context context, List<StickersData> stickers) {
        HIGHLIGHTED_ITEM = context.getResources().getDrawable(R.drawable.item_selected_bg);
        mContext = context;
        items = stickers;
    }

    
    public int getCount() {
        return items.size();
    }

    
    public Object getItem(int index) {
        return items.get(index);
    }

    
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.stickers_adapter, null);
            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.background = convertView.findViewById(R.id.imgIconBackground);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.imgLock);
            holder.lockFlag = (ImageView) convertView.findViewById(R.id.stickersLockup);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StickersData item = items.get(position);

        if (item != null) {

            // Reset on every bind because a recycled view may still show the flag from a last
            // item.
            holder.lockFlag.setVisibility(View.GONE);
            holder.image.setImageBitmap(item.getBitmap());

            if (!item.isEnabled()) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                // Locked items never get the highlight, even when their position is the selected
                // index.
                holder.background.setBackgroundDrawable(null);

                // Example: with 15 items where positions 10 to 14 are locked, 10 gets the first
                // overlay, 11 to 13 the middle one, and 14 the last one plus the flag. When
                // position 10 is also the last item, the first overlay wins.
                if (initialLockedPosition == position){

                    onFirstListItem(holder);

                } else if ( (position + 1 ) == getCount() ) {

                    onLastListItem(holder);

                } else {

                    onMiddleListItem(holder);
                }

            } else {
            	
                holder.lockIcon.setVisibility(View.INVISIBLE);

                //set border for selected item
                if(position == selectedIndex){
                    holder.background.setBackgroundDrawable(HIGHLIGHTED_ITEM);

                } else {
                    holder.background.setBackgroundDrawable(null);
                }

            }
        }

        return convertView;
    }

    public void setItems(List<StickersData> items) {
        this.items = items;
    }

    /**
     * Only stores the position; rows are redrawn only after the caller refreshes the list.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
    
    private void onFirstListItem(ViewHolder holder){
        holder.lockIcon.setImageResource(R.drawable.small_lock_first_overlay);
    }

    private void onMiddleListItem(ViewHolder holder){
    		holder.lockIcon.setImageResource(R.drawable.small_lock_middle_overlay);
    }

    private void onLastListItem(ViewHolder holder){
        holder.lockIcon.setImageResource(R.drawable.small_lock_last_overlay);
        // Only the last locked item shows the lock flag.
        holder.lockFlag.setVisibility(View.VISIBLE);
    }

    private static class ViewHolder {
        private ImageView image;
        private ImageView lockIcon;
        private ImageView lockFlag;
        private View background;
    }

}
