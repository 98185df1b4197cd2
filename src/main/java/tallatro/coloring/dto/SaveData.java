/*
 * Plain serializable holder of one saved painting's fields.
 */
package tallatro.coloring.dto;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One saved painting: its database id (-1 until inserted), its title and its page. The thumbnail
 * is only held for display and is not serialized.
 */
public class SaveData implements Serializable {

	/**
	 * Kept fixed so instances serialized earlier still read back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until the database assigns an id on insert; GalleryAdapter hands it out as the item
	 * id.
	 */
	private int id = -1;
	private String title;
	private ColoringPage coloringBookData;
	/**
	 * Transient, so it is null after deserialization and must be set again before display.
	 */
	private transient Bitmap thumbnail;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ColoringPage getColoringBookData() {
		return coloringBookData;
	}

	public void setColoringBookData(ColoringPage coloringBookData) {
		this.coloringBookData = coloringBookData;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
}
