/*
 * Describes one entry in a list of options: a bitmap or an image path, a title, text, an int type
 * from the TYPE_ constants and a ColoringBook. Every accessor just stores or returns its field,
 * and every field starts null or 0. Since 0 equals TYPE_WHITE_CANVAS, an entry reports that type
 * until setType is called.
 */
package tallatro.coloring.dto;

import android.graphics.Bitmap;

public class OptionIndex {

	/**
	 * Type ids are plain ints that are compared by value.
	 */
	public static final int TYPE_WHITE_CANVAS = 0;
    public static final int TYPE_BLACK_CANVAS = 1;
    public static final int TYPE_SETTINGS_OPTION = 2;
    public static final int TYPE_STORE_OPTION = 3;
    public static final int TYPE_COLORING_BOOK = 4;
    public static final int TYPE_IMPORT = 5;
    public static final int TYPE_UNLOCK_IWOW = 5;
    
    private Bitmap mImage; 
    private String mTitle;
    private String mText;
    private int mType;
    private String mImagePath;
    private ColoringBook mColoringBook;
    
    public ColoringBook getColoringBook() {
		return mColoringBook;
	}

	public void setColoringBook(ColoringBook coloringBook) {
		this.mColoringBook = coloringBook;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public void setImage(Bitmap image) {
		this.mImage = image;
	}

	public Bitmap getImage() {
		return mImage;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getTitle() {
		return mTitle;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public void setImagePath(String imagePath) {
		this.mImagePath = imagePath;
	}

	public String getImagePath() {
		return mImagePath;
	}
	
}
