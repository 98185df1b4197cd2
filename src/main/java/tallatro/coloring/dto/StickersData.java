/*
 * Carries the settings for one sticker image: an image path, an enabled flag, a flag for showing
 * it while locked, and an optional decoded Bitmap, each read and written on its own.
 */
package tallatro.coloring.dto;

import android.graphics.Bitmap;

public class StickersData {
    private String mImagePath;
    private boolean mEnabled;
    private Bitmap mBitmap;
    private boolean mDisplayIfLocked;

    /**
     * New instances start enabled and shown when locked, with an empty path rather than null; the
     * bitmap stays null until setBitmap is called.
     */
    public StickersData() {
        mImagePath = "";
        mEnabled = true;
        mDisplayIfLocked = true;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        this.mImagePath = imagePath;
    }

    public void setEnabled(boolean enabled) {
        this.mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean displayIfLocked() {
        return mDisplayIfLocked;
    }

    public void setDisplayIfLocked(boolean displayIfLocked) {
        this.mDisplayIfLocked = displayIfLocked;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }
}
