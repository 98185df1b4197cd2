/*
 * Holds the swatch tables for the drawing tools. Each entry pairs an image path under swatches/
 * with a colour written as a #rrggbb hex string, plus a bitmap slot that starts null. There are
 * four public static arrays: crayon, brush, spray can and pencil. Each holds 42 entries in the
 * same colour order: a Rainbow image first, then images numbered 00 to 40, so index i picks the
 * same colour in every table. The three MODE_ constants are plain ints kept beside the tables, and
 * nothing in this class ties a mode to a table.
 */
package tallatro.coloring.dto;

import android.graphics.Bitmap;

/**
 * Instances are built only through the two-argument constructor, so every table entry gets its
 * path and colour when the class loads and only mBitmap is left for callers to fill. The tables
 * are public, static and not final, so any caller can replace a whole array or edit an entry, and
 * every other user of that table then sees the change.
 */
public class BrushesData {
	
    /**
     * Tool mode ids 0, 1 and 2 are distinct ints, so code can tell the pencil, brush and spray
     * modes apart with == or a switch.
     */
    public static final int MODE_PENCIL = 0;
    public static final int MODE_BRUSH = 1;
    public static final int MODE_SPRAY = 2;

	/**
	 * Relative asset path such as swatches/crayon07.png. The empty default never survives, because
	 * the only constructor always overwrites it.
	 */
	public String mImagePath = "";
	/**
	 * Colour as a seven-character string: a # followed by two hex digits each for red, green and
	 * blue, with no alpha part. Index 0 (the Rainbow image) and index 1 both carry #ffffff, so the
	 * colour string alone does not tell those two entries apart; only the image path does.
	 */
	public String mColor = "";
	/**
	 * The constructor does not set this, so it is null in every table entry until a caller assigns
	 * it. Because the entries live in static arrays, a bitmap stored here stays reachable as long
	 * as the class does and is shared by every user of that entry.
	 */
	public Bitmap mBitmap;
	
	/**
	 * Stores both strings exactly as given, with no check on the path or on the colour format. A
	 * null or malformed colour is passed on unchanged to whoever reads mColor.
	 */
	public BrushesData(String path, String color){
		mImagePath = path;
		mColor = color;
	}
	
	/**
     * 	Crayon swatches.
     */

    public static BrushesData[] msCrayonData = {
        new BrushesData("swatches/crayonRainbow.png", "#ffffff"),
    	new BrushesData("swatches/crayon00.png", "#ffffff"),
    	new BrushesData("swatches/crayon01.png", "#000000"),
    	new BrushesData("swatches/crayon02.png", "#767676"),
    	new BrushesData("swatches/crayon03.png", "#d1d1d1"),
    	new BrushesData("swatches/crayon04.png", "#eee5ee"),
    	new BrushesData("swatches/crayon05.png", "#fdd4b9"),
    	new BrushesData("swatches/crayon06.png", "#ffff1a"),
    	new BrushesData("swatches/crayon07.png", "#ffe93d"),
    	new BrushesData("swatches/crayon08.png", "#ffcb24"),
    	new BrushesData("swatches/crayon09.png", "#f89e35"),
    	new BrushesData("swatches/crayon10.png", "#ff761a"),
    	new BrushesData("swatches/crayon11.png", "#d1a31a"),
    	new BrushesData("swatches/crayon12.png", "#a37648"),
    	new BrushesData("swatches/crayon13.png", "#76481a"),
    	new BrushesData("swatches/crayon14.png", "#942735"),
    	new BrushesData("swatches/crayon15.png", "#c62f42"),
    	new BrushesData("swatches/crayon16.png", "#ed333a"),
    	new BrushesData("swatches/crayon17.png", "#ef2a76"),
    	new BrushesData("swatches/crayon18.png", "#ffa3d1"),
    	new BrushesData("swatches/crayon19.png", "#761a48"),
    	new BrushesData("swatches/crayon20.png", "#1a1a76"),
    	new BrushesData("swatches/crayon21.png", "#1a4876"),
    	new BrushesData("swatches/crayon22.png", "#43469d"),
    	new BrushesData("swatches/crayon23.png", "#7676d1"),
    	new BrushesData("swatches/crayon24.png", "#7648d1"),
    	new BrushesData("swatches/crayon25.png", "#b45ca6"),
    	new BrushesData("swatches/crayon26.png", "#58cff6"),
    	new BrushesData("swatches/crayon27.png", "#1aa3a3"),
    	new BrushesData("swatches/crayon28.png", "#76a31a"),
    	new BrushesData("swatches/crayon29.png", "#76d176"),
    	new BrushesData("swatches/crayon30.png", "#1aa15b"),
    	new BrushesData("swatches/crayon31.png", "#1a761a"),
    	new BrushesData("swatches/crayon32.png", "#fcfd3c"),
    	new BrushesData("swatches/crayon33.png", "#ccff00"),
    	new BrushesData("swatches/crayon34.png", "#32fb00"),
    	new BrushesData("swatches/crayon35.png", "#3cfefd"),
    	new BrushesData("swatches/crayon36.png", "#0066ff"),
    	new BrushesData("swatches/crayon37.png", "#1c21ce"),
    	new BrushesData("swatches/crayon38.png", "#a12af9"),
    	new BrushesData("swatches/crayon39.png", "#fc25d1"),
    	new BrushesData("swatches/crayon40.png", "#fe0000")
    };
    
    /**
     * 	Brush swatches.
     */
    
    public static BrushesData[] msBrushData = {
        new BrushesData("swatches/brushRainbow.png", "#ffffff"),
    	new BrushesData("swatches/brush00.png", "#ffffff"),
    	new BrushesData("swatches/brush01.png", "#000000"),
    	new BrushesData("swatches/brush02.png", "#767676"),
    	new BrushesData("swatches/brush03.png", "#d1d1d1"),
    	new BrushesData("swatches/brush04.png", "#eee5ee"),
    	new BrushesData("swatches/brush05.png", "#fdd4b9"),
    	new BrushesData("swatches/brush06.png", "#ffff1a"),
    	new BrushesData("swatches/brush07.png", "#ffe93d"),
    	new BrushesData("swatches/brush08.png", "#ffcb24"),
    	new BrushesData("swatches/brush09.png", "#f89e35"),
    	new BrushesData("swatches/brush10.png", "#ff761a"),
    	new BrushesData("swatches/brush11.png", "#d1a31a"),
    	new BrushesData("swatches/brush12.png", "#a37648"),
    	new BrushesData("swatches/brush13.png", "#76481a"),
    	new BrushesData("swatches/brush14.png", "#942735"),
    	new BrushesData("swatches/brush15.png", "#c62f42"),
    	new BrushesData("swatches/brush16.png", "#ed333a"),
    	new BrushesData("swatches/brush17.png", "#ef2a76"),
    	new BrushesData("swatches/brush18.png", "#ffa3d1"),
    	new BrushesData("swatches/brush19.png", "#761a48"),
    	new BrushesData("swatches/brush20.png", "#1a1a76"),
    	new BrushesData("swatches/brush21.png", "#1a4876"),
    	new BrushesData("swatches/brush22.png", "#43469d"),
    	new BrushesData("swatches/brush23.png", "#7676d1"),
    	new BrushesData("swatches/brush24.png", "#7648d1"),
    	new BrushesData("swatches/brush25.png", "#b45ca6"),
    	new BrushesData("swatches/brush26.png", "#58cff6"),
    	new BrushesData("swatches/brush27.png", "#1aa3a3"),
    	new BrushesData("swatches/brush28.png", "#76a31a"),
    	new BrushesData("swatches/brush29.png", "#76d176"),
    	new BrushesData("swatches/brush30.png", "#1aa15b"),
    	new BrushesData("swatches/brush31.png", "#1a761a"),
    	new BrushesData("swatches/brush32.png", "#fcfd3c"),
    	new BrushesData("swatches/brush33.png", "#ccff00"),
    	new BrushesData("swatches/brush34.png", "#32fb00"),
    	new BrushesData("swatches/brush35.png", "#3cfefd"),
    	new BrushesData("swatches/brush36.png", "#0066ff"),
    	new BrushesData("swatches/brush37.png", "#1c21ce"),
    	new BrushesData("swatches/brush38.png", "#a12af9"),
    	new BrushesData("swatches/brush39.png", "#fc25d1"),
    	new BrushesData("swatches/brush40.png", "#fe0000")
    };
    
    /**
     * 	Spray can swatches.
     */
    
    public static BrushesData[] msCans = {
        new BrushesData("swatches/spraycanRainbow.png", "#ffffff"),
    	new BrushesData("swatches/spraycan00.png", "#ffffff"),
    	new BrushesData("swatches/spraycan01.png", "#000000"),
    	new BrushesData("swatches/spraycan02.png", "#767676"),
    	new BrushesData("swatches/spraycan03.png", "#d1d1d1"),
    	new BrushesData("swatches/spraycan04.png", "#eee5ee"),
    	new BrushesData("swatches/spraycan05.png", "#fdd4b9"),
    	new BrushesData("swatches/spraycan06.png", "#ffff1a"),
    	new BrushesData("swatches/spraycan07.png", "#ffe93d"),
    	new BrushesData("swatches/spraycan08.png", "#ffcb24"),
    	new BrushesData("swatches/spraycan09.png", "#f89e35"),
    	new BrushesData("swatches/spraycan10.png", "#ff761a"),
    	new BrushesData("swatches/spraycan11.png", "#d1a31a"),
    	new BrushesData("swatches/spraycan12.png", "#a37648"),
    	new BrushesData("swatches/spraycan13.png", "#76481a"),
    	new BrushesData("swatches/spraycan14.png", "#942735"),
    	new BrushesData("swatches/spraycan15.png", "#c62f42"),
    	new BrushesData("swatches/spraycan16.png", "#ed333a"),
    	new BrushesData("swatches/spraycan17.png", "#ef2a76"),
    	new BrushesData("swatches/spraycan18.png", "#ffa3d1"),
    	new BrushesData("swatches/spraycan19.png", "#761a48"),
    	new BrushesData("swatches/spraycan20.png", "#1a1a76"),
    	new BrushesData("swatches/spraycan21.png", "#1a4876"),
    	new BrushesData("swatches/spraycan22.png", "#43469d"),
    	new BrushesData("swatches/spraycan23.png", "#7676d1"),
    	new BrushesData("swatches/spraycan24.png", "#7648d1"),
    	new BrushesData("swatches/spraycan25.png", "#b45ca6"),
    	new BrushesData("swatches/spraycan26.png", "#58cff6"),
    	new BrushesData("swatches/spraycan27.png", "#1aa3a3"),
    	new BrushesData("swatches/spraycan28.png", "#76a31a"),
    	new BrushesData("swatches/spraycan29.png", "#76d176"),
    	new BrushesData("swatches/spraycan30.png", "#1aa15b"),
    	new BrushesData("swatches/spraycan31.png", "#1a761a"),
    	new BrushesData("swatches/spraycan32.png", "#fcfd3c"),
    	new BrushesData("swatches/spraycan33.png", "#ccff00"),
    	new BrushesData("swatches/spraycan34.png", "#32fb00"),
    	new BrushesData("swatches/spraycan35.png", "#3cfefd"),
    	new BrushesData("swatches/spraycan36.png", "#0066ff"),
    	new BrushesData("swatches/spraycan37.png", "#1c21ce"),
    	new BrushesData("swatches/spraycan38.png", "#a12af9"),
    	new BrushesData("swatches/spraycan39.png", "#fc25d1"),
    	new BrushesData("swatches/spraycan40.png", "#fe0000")
    };
    
    /**
     * 	Pencil swatches.
     */
    
    public static BrushesData[] msPencilData = {
        new BrushesData("swatches/pencilRainbow.png", "#ffffff"),
    	new BrushesData("swatches/pencil00.png", "#ffffff"),
    	new BrushesData("swatches/pencil01.png", "#000000"),
    	new BrushesData("swatches/pencil02.png", "#767676"),
    	new BrushesData("swatches/pencil03.png", "#d1d1d1"),
    	new BrushesData("swatches/pencil04.png", "#eee5ee"),
    	new BrushesData("swatches/pencil05.png", "#fdd4b9"),
    	new BrushesData("swatches/pencil06.png", "#ffff1a"),
    	new BrushesData("swatches/pencil07.png", "#ffe93d"),
    	new BrushesData("swatches/pencil08.png", "#ffcb24"),
    	new BrushesData("swatches/pencil09.png", "#f89e35"),
    	new BrushesData("swatches/pencil10.png", "#ff761a"),
    	new BrushesData("swatches/pencil11.png", "#d1a31a"),
    	new BrushesData("swatches/pencil12.png", "#a37648"),
    	new BrushesData("swatches/pencil13.png", "#76481a"),
    	new BrushesData("swatches/pencil14.png", "#942735"),
    	new BrushesData("swatches/pencil15.png", "#c62f42"),
    	new BrushesData("swatches/pencil16.png", "#ed333a"),
    	new BrushesData("swatches/pencil17.png", "#ef2a76"),
    	new BrushesData("swatches/pencil18.png", "#ffa3d1"),
    	new BrushesData("swatches/pencil19.png", "#761a48"),
    	new BrushesData("swatches/pencil20.png", "#1a1a76"),
    	new BrushesData("swatches/pencil21.png", "#1a4876"),
    	new BrushesData("swatches/pencil22.png", "#43469d"),
    	new BrushesData("swatches/pencil23.png", "#7676d1"),
    	new BrushesData("swatches/pencil24.png", "#7648d1"),
    	new BrushesData("swatches/pencil25.png", "#b45ca6"),
    	new BrushesData("swatches/pencil26.png", "#58cff6"),
    	new BrushesData("swatches/pencil27.png", "#1aa3a3"),
    	new BrushesData("swatches/pencil28.png", "#76a31a"),
    	new BrushesData("swatches/pencil29.png", "#76d176"),
    	new BrushesData("swatches/pencil30.png", "#1aa15b"),
    	new BrushesData("swatches/pencil31.png", "#1a761a"),
    	new BrushesData("swatches/pencil32.png", "#fcfd3c"),
    	new BrushesData("swatches/pencil33.png", "#ccff00"),
    	new BrushesData("swatches/pencil34.png", "#32fb00"),
    	new BrushesData("swatches/pencil35.png", "#3cfefd"),
    	new BrushesData("swatches/pencil36.png", "#0066ff"),
    	new BrushesData("swatches/pencil37.png", "#1c21ce"),
    	new BrushesData("swatches/pencil38.png", "#a12af9"),
    	new BrushesData("swatches/pencil39.png", "#fc25d1"),
    	new BrushesData("swatches/pencil40.png", "#fe0000")
    };
}
