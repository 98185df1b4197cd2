/*
 * Describes one page to color: its image, audio and thumbnail file names, a title, a mode from the
 * four MODE_COLORING_ constants, colour, rotation, layout values, an enabled flag and the
 * ColoringBook it belongs to. The class is Serializable, and so is ColoringBook, so serializing a
 * page also writes its book. Apart from toString, which turns the mode into its constant name, the
 * class is plain state behind getters and setters.
 */
package tallatro.coloring.dto;

import java.io.Serializable;

public class ColoringPage implements Serializable {
	
	/**
	 * Modes run from 1 to 4. A page built with the no-argument constructor starts at
	 * MODE_COLORING_BOOK.
	 */
	public static final int MODE_COLORING_BOOK = 1;
	public static final int MODE_COLORING_IMPORT = 2;
	public static final int MODE_COLORING_FUN_BACKGROUNDS = 3;
	public static final int MODE_COLORING_NUMBERS_LETTERS = 4;
	
	/**
	 * Package-style id strings for content sets; nothing in this class reads them.
	 */
	public static final String COLORING_DINOS = "tallatro.coloring.dinos";
    public static final String COLORING_FREE = "tallatro.coloring.free";
    public static final String COLORING_FAIRIES = "tallatro.coloring.fairies";
    public static final String COLORING_FUN_BACKGROUNDS = "tallatro.coloring.funbackgrounds";
	
	private static final long serialVersionUID = -915697963223821959L;
	
	/**
	 * Image, audio and title start as empty strings rather than null. mThumbFile and mColoringBook
	 * have no default and start null.
	 */
	private String imageFile = "";
    private String audioFile = "";
    private String title = "";
    private String mThumbFile;
    private int color = 0;
    private float rotation;
    private int mode = MODE_COLORING_BOOK;
    private int paddingTop;
    private ColoringBook mColoringBook;
    private int mAlignment;
    private boolean enabled;
    
    /**
     * Leaves every field at its default: mode MODE_COLORING_BOOK, color 0, rotation 0, paddingTop
     * 0, alignment 0 and enabled false.
     */
    public ColoringPage() { }
    
    /**
     * Does not check mode against the four constants, so an out-of-range value is kept and later
     * prints as an empty type in toString.
     */
    public ColoringPage(String title, String image, String audio, int mode) {
        this.setTitle(title); 
        this.imageFile = image;
        this.audioFile = audio;
        this.mode = mode;
    }
    
    @Override
    public String toString() {
    	// An unknown mode leaves type empty: mode 7 gives a string ending in "mMode=" with nothing
    	// after it.
    	String type = "";
    	if (mode == MODE_COLORING_BOOK) {
    		type = "MODE_COLORING_BOOK";
    	} else if (mode == MODE_COLORING_IMPORT) {
    		type = "MODE_COLORING_IMPORT";
    	} else if (mode == MODE_COLORING_FUN_BACKGROUNDS) {
    		type = "MODE_COLORING_FUN_BACKGROUNDS";
    	} else if (mode == MODE_COLORING_NUMBERS_LETTERS) {
    		type = "MODE_COLORING_NUMBERS_LETTERS";
    	}
    	// Only the image, the audio and the mode name are printed; title, thumbnail and book are
    	// left out.
    	return "mImageFile="+imageFile+", mAudioFile="+audioFile+", mMode="+type;
    }

    
    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public String getAudioFile() {
		return audioFile;
	}

	public int getMode() {
        return mode;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public void setImageFile(String imageFile) {
    	this.imageFile = imageFile;
    }

    public void setAudioFile(String audioFile) {
    	this.audioFile = audioFile;
    }
    
    public String getThumbFile(){
    	return mThumbFile;
    }
    
    public void setThumbFile(String thumb){
    	this.mThumbFile = thumb;
    }
    
    public void setColoringBook(ColoringBook coloringBook) {
    	this.mColoringBook = coloringBook;
    }

    public ColoringBook getColoringBook() {
		return mColoringBook;
	}
	public void setAlignment(int alignment) {
		mAlignment = alignment;
	}
	
	public int getAlignment() {
		return mAlignment;
	}
	public int getPaddingTop() {
		return paddingTop;
	}
	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isEnabled() {
		return enabled;
	}
	
}
