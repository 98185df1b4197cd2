/*
 * Describes one coloring book as a Serializable bean: strings for its folder, titles, details, id,
 * item type and asset paths, plus two int background values. Every field is read and written only
 * through a plain getter and setter with no checks, and each field starts null or 0 until set.
 */
package tallatro.coloring.dto;

import java.io.Serializable;

public class ColoringBook implements Serializable {
	
	/**
	 * A fixed id keeps a serialized book readable by this class across rebuilds, as long as the
	 * fields stay compatible. Change it only when old stored books must stop loading.
	 */
	private static final long serialVersionUID = -4391008596520343448L;
	
	private String mFolder;
	private String mIconIndex;
	private String mTitleColoringBook;
	private String mTitle;
	private String mDetails;
	private String mItemType;
	private String mId;
	private String mInfoPath;
	private String mThumbImagePath;
	private String mStickersInfoPath;
	private String mStoreIcon;
	/**
	 * The two background values are plain ints with no range check, and both are 0 until set.
	 */
	private int mTitleBackground;
	private int mDetailsBackground;
	
	/**
	 * Shared string constant with the value "more". Match it against strings built at run time
	 * with equals(), not ==.
	 */
	public final static String MORE_COMING_SOON = "more";
	
	public String getTitleColoringBook() {
		return mTitleColoringBook;
	}
	public void setTitleColoringBook(String coloringBookTitle) {
		this.mTitleColoringBook = coloringBookTitle;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getItemType() {
		return mItemType;
	}
	public void setItemType(String itemType) {
		this.mItemType = itemType;
	}
	public int getTitleBackground() {
		return mTitleBackground;
	}
	public void setTitleBackground(int titleBackground) {
		this.mTitleBackground = titleBackground;
	}
	public int getDetailsBackground() {
		return mDetailsBackground;
	}
	public void setDetailsBackground(int detailsBackground) {
		this.mDetailsBackground = detailsBackground;
	}
	public String getThumbImagePath() {
		return mThumbImagePath;
	}
	public void setThumbImagePath(String thumbImagePath) {
		this.mThumbImagePath = thumbImagePath;
	}
	public String getId() {
		return mId;
	}
	public void setId(String id) {
		this.mId = id;
	}
	public String getFolder() {
		return mFolder;
	}
	public void setFolder(String folder) {
		this.mFolder = folder;
	}
	public String getDetails() {
		return mDetails;
	}
	public void setDetails(String details) {
		this.mDetails = details;
	}
	public String getInfoPath() {
		return mInfoPath;
	}
	public void setInfoPath(String infoPath) {
		this.mInfoPath = infoPath;
	}
	public String getIconIndex() {
		return mIconIndex;
	}
	/**
	 * The parameter is named iconPath, but it is stored as the icon index string that
	 * getIconIndex() returns.
	 */
	public void setIconIndex(String iconPath) {
		this.mIconIndex = iconPath;
	}
	public void setStickersInfoPath(String stickersInfoPath) {
		mStickersInfoPath = stickersInfoPath;
	}
	public String getStickersInfoPath() {
		return mStickersInfoPath;
	}
	public void setStoreIcon(String storeIcon) {
		this.mStoreIcon = storeIcon;
	}
	public String getStoreIcon() {
		return mStoreIcon;
	}
	
}
