/*
 * Loads, caches, rotates and saves the bitmaps of a coloring app. Most loaders try a same-named
 * file in the app's private files dir first and fall back to bundled assets. Decoded results go
 * into one of two maps: mDrawables holds weak references for the Drawable-returning methods and
 * rotateImage, and mBitmaps holds strong references for the Bitmap getters. Sampled loaders decode
 * twice, once for bounds only and once with an inSampleSize from calculateInSampleSize. Per-save
 * layers and previews round-trip through files named by a prefix plus a save id, layers being made
 * mutable through convertToMutable, and recycleBitmaps frees what both maps hold.
 */
package tallatro.coloring;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tallatro.coloring.dao.Database;
import tallatro.coloring.dto.ColoringPage;
import tallatro.coloring.dto.SaveData;

public class BitmapManager {
	/**
	 * Asset folder that getFunBackgroundBitmap puts in place of a page's own leading folder.
	 */
	private static final String FUN_BACKGROUNDS_FOLDER = "fun_bg";
	
	/**
	 * Asset prefix for coloring pages not found in the files dir; it ends in a slash so the bare
	 * file name is appended directly.
	 */
	private static final String DEFAULT_COLORING_FOLDER = "coloringbook/";
	
	/**
	 * Bitmaps behind the Drawables handed out, keyed by the name used to load them. Only weak
	 * references are held, so the collector may clear an entry and get() then yields null;
	 * rotateImage depends on the entry still being alive.
	 */
	private HashMap<String, WeakReference<Bitmap>> mDrawables = new HashMap<String, WeakReference<Bitmap>>();
	
	/**
	 * Strong cache keyed by file or layer name. recycleBitmaps recycles these bitmaps but keeps
	 * the entries, so getters that test isRecycled decode such an entry again.
	 */
	private HashMap<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
	
	/**
	 * Decodes a full-size ARGB_8888 image, preferring a same-named file in the files dir over the
	 * asset at drawable/<name>. Any exception, including a missing asset, is printed and yields
	 * null.
	 */
	public WeakReference<Drawable> getDrawableAssetImage(Context context, String filename) {
	    try {
	        InputStream is;
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = 1;
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        
	        // The files-dir check uses the name exactly as given, so "stars" is looked up there
	        // without any extension; the .png default below applies to the asset path only.
	        File f = new File(context.getFilesDir(), filename);
	        if (f.exists()) {
	        	is = context.openFileInput(filename);
	        } else {
	        	AssetManager assets = context.getResources().getAssets();
	        	
	        	// Asset images default to .png when no image extension is given
	        	if (!filename.endsWith(".png") && !filename.endsWith(".jpg") && !filename.endsWith(".gif")) {
	        		filename = filename + ".png";
	        	} 
	        	is = assets.open("drawable/" + filename);
	        }
	        // Cached under the possibly extended name, so "stars" loaded from assets is stored as
	        // "stars.png".
	        WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(BitmapFactory.decodeStream(is, null, options));
	        mDrawables.put(filename, bitmap);
	        is.close();
	         
	        // The Drawable wraps the same Bitmap that mDrawables refers to, so a later rotateImage
	        // or recycleBitmaps recycles the image this Drawable shows.
	        return new WeakReference<Drawable>(new BitmapDrawable(bitmap.get()));
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Decodes an asset by its full asset path with default options, with no files-dir lookup or
	 * extension default; that path is also the mDrawables key.
	 */
	public WeakReference<Drawable> getImageFromAssets(Context context, String filename) {
		try {
			if (mDrawables == null) {
    			mDrawables = new HashMap<String, WeakReference<Bitmap>>();
    		}
    		AssetManager assets = context.getResources().getAssets();
    		
    		InputStream is = new BufferedInputStream(assets.open(filename));

    		WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(BitmapFactory.decodeStream(is));
    		mDrawables.put(filename, bitmap);
    		is.close();
    		
    		return new WeakReference<Drawable>(new BitmapDrawable(bitmap.get())); 
		} catch (Exception ex) {
			ex.printStackTrace();
    		return null;
		}
	}
	 
	/**
	 * Loads an image from a filesystem path, downsampling so its longer side lands near 1024
	 * pixels. The file is opened twice, first for its dimensions only, then for the pixels.
	 */
	public WeakReference<Drawable> getImageFromFile(String fileName) {
		try {
			if (mDrawables == null) {
    			mDrawables = new HashMap<String, WeakReference<Bitmap>>();
    		}
    		
			//decode image size
			File file = new File(fileName);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Bounds-only decode: no pixel memory is allocated, only outWidth and outHeight are
			// filled in.
			opts.inJustDecodeBounds = true;
			FileInputStream is= new FileInputStream(file);
			BitmapFactory.decodeStream(is,null,opts);
			is.close();

			//the largest dimension to scale down to
			final int MAX_SIZE = 1024;
			
			//Find the correct scale value. It should be the power of .5, because decode makes sense only in 1/2, 1/4, 1/8 
			int scale = 1;
			// The exponent is log base 0.5 of 1024 over the longer side, rounded. For 3000x2000,
			// 1024/3000 is about 0.341, giving about 1.55, which rounds to 2, so scale is 4 and
			// the decode is 750x500. A 1500-pixel side gives about 0.55, scale 2. Sides up to
			// about 1448 round to 0 and keep scale 1, so such an image is decoded above 1024.
			if (opts.outHeight > MAX_SIZE || opts.outWidth > MAX_SIZE)
				scale=(int)Math.pow(2, (int) Math.round(Math.log(MAX_SIZE/ (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));

			//decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize=scale;
			FileInputStream is2 = new FileInputStream(file);
    		WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(BitmapFactory.decodeStream(is2, null, o2));
    		// Cached under the path as given, which is the key rotateImage must be called with.
    		mDrawables.put(fileName, bitmap);
    		
    		is2.close();
    		
    		return new WeakReference<Drawable>(new BitmapDrawable(bitmap.get())); 
		} catch (Exception ex) {
			ex.printStackTrace();
    		return null;
		}
	}
	
	/**
	 * Rotates a previously loaded image by 90 degrees. The name must match an mDrawables key whose
	 * bitmap has not been collected, or a NullPointerException follows. The source bitmap is
	 * recycled, so Drawables returned earlier for it must not be drawn again; the rotated bitmap
	 * replaces it under the same key.
	 */
	public WeakReference<Drawable> rotateImage(String fileName) {
		Bitmap bmpOriginal = mDrawables.get(fileName).get();
		int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();

        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // Passing the full width and height with the matrix yields a new bitmap with the two sides
        // swapped; filter=true smooths the resampling.
        Bitmap bmpResult = Bitmap.createBitmap(bmpOriginal, 0, 0, width, height, matrix, true);
        bmpOriginal.recycle();
        
        WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(bmpResult);
        mDrawables.put(fileName, bitmap);
        return new WeakReference<Drawable>(new BitmapDrawable(bitmap.get()));
	}
	
	/**
	 * Finds the most recent save through the database and decodes its preview_<id> file at stored
	 * size.
	 */
	public Bitmap getLatestSavedBitmap(Context context, final int reqWidth, final int reqHeight) throws FileNotFoundException {
		SaveData latestSaveData = Database.getDataBase(context).fetchLatestFileData();
		return getPreviewBitmap(context, latestSaveData.getId());
	}
	
	/**
	 * Decodes a coloring page at full size in RGB_565, half the memory of ARGB_8888 but with no
	 * alpha. A same-named file in the files dir wins; otherwise the asset path is the book's
	 * folder followed by the image file, or the image file alone when the page has no book. A
	 * cache hit returns the mBitmaps entry, and a fresh decode is returned without being stored.
	 */
	public Bitmap getColoringBookBitmap(Context context, ColoringPage page) {
		
		Bitmap bitmap = null;
    	
    	if (mBitmaps.containsKey(page.getImageFile())) {
    		bitmap = mBitmaps.get(page.getImageFile());
    	} else {
    		try {
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inPurgeable = true;
    			options.inPreferredConfig = Bitmap.Config.RGB_565;
    			
    			String filename = page.getImageFile();
    			File f = new File(context.getFilesDir(), filename);
    			
    			InputStream is;
    			if (f.exists()) {
    				is = new FileInputStream(f);
    			} else {
    				String file = page.getColoringBook() == null ? page.getImageFile() : page.getColoringBook().getFolder() + page.getImageFile();
	    			AssetManager assets = context.getResources().getAssets();
	    			is = assets.open(file);
    			}
    			bitmap = BitmapFactory.decodeStream(is, null, options);
    			is.close();
    		} catch (Exception ex) {
                ex.printStackTrace();
            }
    	}
	    
    	return bitmap;
	}
	
	/**
	 * Recycles every bitmap still reachable from mDrawables and then empties that map. Bitmaps in
	 * mBitmaps are recycled but their entries are kept; getters that test isRecycled decode again,
	 * and the others return the cached object as is.
	 */
	public void recycleBitmaps() {
		
		if (mDrawables == null) return;
		
		Iterator<Map.Entry<String, WeakReference<Bitmap>>> itr = mDrawables.entrySet().iterator();	    
	    while (itr.hasNext()) {
	        Map.Entry<String, WeakReference<Bitmap>> e = itr.next();
	        // The weak reference may already have been cleared by the collector, hence the null
	        // check.
	        Bitmap bmp = mDrawables.get(e.getKey()).get();
	        if (bmp != null) {
	        	bmp.recycle();
	        }
	    }
	    mDrawables.clear();
	    
	    Iterator<Map.Entry<String, Bitmap>> itrBitmaps = mBitmaps.entrySet().iterator();
	    while (itrBitmaps.hasNext()) {
	    	Map.Entry<String, Bitmap> e = itrBitmaps.next();
	    	Bitmap bmp = mBitmaps.get(e.getKey());
	    	if (bmp != null) {
	    		bmp.recycle();
	    	}
	    }
	}
	
	/**
	 * Returns a cached bitmap unless it has been recycled; otherwise decodes in RGB_565 from the
	 * files dir or else from assets. Asset names are placed under drawable/ unless they contain
	 * "stickers", which are opened by the name as given.
	 */
	public Bitmap getBitmapFromAssets(Context context, String file) {
		
		Bitmap bitmap = null;
		
		if (mBitmaps.containsKey(file)) {
    		if (!mBitmaps.get(file).isRecycled()) {
    			bitmap = mBitmaps.get(file);
    		}
    		else {
    			try {
        			BitmapFactory.Options options = new BitmapFactory.Options();
        			options.inPurgeable = true;
        			options.inPreferredConfig = Bitmap.Config.RGB_565;
        			
        			File f = new File(context.getFilesDir(), file);
        			
        			InputStream is;
        			if (f.exists()) {
        				is = context.openFileInput(file);
        			} else {
        				
    	    			AssetManager assets = context.getResources().getAssets();
    	    			if (!file.contains("stickers"))
    	    				file = "drawable/" + file;
    	    			is = assets.open(file);
        			}
        			
        			bitmap = BitmapFactory.decodeStream(is, null, options);
        			is.close();
        			// The key is the name actually opened, so a non-sticker asset is stored as
        			// drawable/<name> rather than under the caller's name.
        			mBitmaps.put(file, bitmap);
        		} catch (Exception ex) {
                    ex.printStackTrace();
                }
    		}
    		
    	} else {
    		try {
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inPurgeable = true;
    			options.inPreferredConfig = Bitmap.Config.RGB_565;
    			
    			File f = new File(context.getFilesDir(), file);
    			
    			InputStream is;
    			if (f.exists()) {
    				is = context.openFileInput(file);
    			} else {
    				
	    			AssetManager assets = context.getResources().getAssets();
	    			if (!file.contains("stickers"))
	    				file = "drawable/" + file;
	    			is = assets.open(file);
    			}
    			
    			bitmap = BitmapFactory.decodeStream(is, null, options);
    			is.close();
    			mBitmaps.put(file, bitmap);
    		} catch (Exception ex) {
                ex.printStackTrace();
            }
    	}
	    
    	return bitmap;
	}
	
	/*****
	 * Specific function for Settings View.
	 */
	public Bitmap getBitmapFromSettingsAssets(Context context, String file) {
		
		// Same lookup as getBitmapFromAssets, except that names containing "apps" skip the
		// drawable/ prefix and a cached entry is returned without a recycled check.
		Bitmap bitmap = null;
		
		if (mBitmaps.containsKey(file)) {
    		bitmap = mBitmaps.get(file);
    	} else {
    		try {
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inPurgeable = true;
    			options.inPreferredConfig = Bitmap.Config.RGB_565;
    			
    			File f = new File(context.getFilesDir(), file);
    			
    			InputStream is;
    			if (f.exists()) {
    				is = context.openFileInput(file);
    			} else {
	    			AssetManager assets = context.getResources().getAssets();
	    			if (!file.contains("apps"))
	    				file = "drawable/" + file;
	    			is = assets.open(file);
    			}
    			
    			bitmap = BitmapFactory.decodeStream(is, null, options);
    			is.close();
    			mBitmaps.put(file, bitmap);
    		} catch (Exception ex) {
                ex.printStackTrace();
            }
    	}
	    
    	return bitmap;
	}
	
	/**
	 * Loads a sticker from the files dir, or else from assets by the name as given with no folder
	 * prefix. A cached entry is reused only while it is not recycled, and it is keyed by the
	 * caller's name.
	 */
	public Bitmap getSticker(Context context, String file) {
		
		Bitmap bitmap = null;
		
		if (mBitmaps.containsKey(file) && !mBitmaps.get(file).isRecycled()) {
    		bitmap = mBitmaps.get(file);
    	} else {
    		try {
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inPurgeable = true;
    			options.inPreferredConfig = Bitmap.Config.RGB_565;
    			
    			File f = new File(context.getFilesDir(), file);
    			
    			InputStream is;
    			if (f.exists()) {
    				is = context.openFileInput(file);
    			} else {
	    			AssetManager assets = context.getResources().getAssets();
	    			is = assets.open(file);
    			}
    			
    			bitmap = BitmapFactory.decodeStream(is, null, options);
    			is.close();
    			mBitmaps.put(file, bitmap);
    		} catch (Exception ex) {
                ex.printStackTrace();
            }
    	}
	    
    	return bitmap;
	}
	
	/**
	 * Like getSticker, but the asset path is folder + file, so the folder must end in a separator,
	 * e.g. "stickers/" with "star.png" gives "stickers/star.png". The files-dir lookup and the
	 * cache key use the bare file name, so the same name in two folders shares one entry.
	 */
	public Bitmap getBitmapFromAssets(Context context, String folder, String file) {
		
		Bitmap bitmap = null;
		
		if (mBitmaps.containsKey(file) && !mBitmaps.get(file).isRecycled()) {
    		bitmap = mBitmaps.get(file);
    	} else {
    		try {
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inPurgeable = true;
    			options.inPreferredConfig = Bitmap.Config.RGB_565;
    			
    			File f = new File(context.getFilesDir(), file);
    			
    			InputStream is;
    			if (f.exists()) {
    				is = context.openFileInput(file);
    			} else {
	    			AssetManager assets = context.getResources().getAssets();
	    			is = assets.open(folder + file);
    			}
    			
    			bitmap = BitmapFactory.decodeStream(is, null, options);
    			is.close();
    			mBitmaps.put(file, bitmap);
    		} catch (Exception ex) {
                ex.printStackTrace();
            }
    	}
	    
    	return bitmap;
	}
	
	public Bitmap getBitmapFromAssets(Context context, String file, final int reqWidth, final int reqHeight) {

		Bitmap bitmap = null;

		if (mBitmaps.containsKey(file)) {
			bitmap = mBitmaps.get(file);
			if (!bitmap.isRecycled()) {
				return bitmap;
			}
		}

		// Reset so that a recycled cached bitmap is never returned when the decode below fails.
		bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inJustDecodeBounds = true;

			AssetManager assets = context.getResources().getAssets();
			InputStream is = assets.open("drawable/" + file);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			 
			// Decode bitmap with inSampleSize set
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		    // Must be cleared after the bounds pass, or the second decode would again return no
		    // pixels.
		    options.inJustDecodeBounds = false;
			
			is = assets.open("drawable/" + file);
			// The first stream was read for the bounds, so the asset is opened again for this
			// decode.
			bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
			mBitmaps.put(file, bitmap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return bitmap;
	}
	 
	/**
	 * Decodes a page whose image file is a filesystem path rather than a files-dir name or asset,
	 * downsampled toward the requested size in RGB_565. A cache hit is returned without a recycled
	 * check, and a fresh decode is not stored.
	 */
	public Bitmap getImportedBitmap(Context context, ColoringPage page, final int reqWidth, final int reqHeight) {

		Bitmap bitmap = null;

		if (mBitmaps.containsKey(page.getImageFile())) {
			bitmap = mBitmaps.get(page.getImageFile());
		} else {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inJustDecodeBounds = true;

				String filename = page.getImageFile();
				File f = new File(filename);
    			
				InputStream is = new FileInputStream(f);
				BitmapFactory.decodeStream(is, null, options);
				is.close();

				// Calculate inSampleSize
				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

				// Decode bitmap with inSampleSize set
				options.inJustDecodeBounds = false;
				InputStream is2 = new FileInputStream(f);
				bitmap = BitmapFactory.decodeStream(is2, null, options);
				is2.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return bitmap;
	}
	 
	/**
	 * Loads the fun-background version of a page from assets only. The part of the image file up
	 * to the first slash is replaced by fun_bg, so "animals/cat.png" becomes "fun_bg/cat.png". A
	 * name with no slash gives index -1, substring(0) keeps it whole, and "cat.png" also becomes
	 * "fun_bg/cat.png".
	 */
	public Bitmap getFunBackgroundBitmap(Context context, ColoringPage page) {
			
			Bitmap bitmap = null;
			
	    	if (mBitmaps.containsKey(page.getImageFile())) {
	    		bitmap = mBitmaps.get(page.getImageFile());
	    	} else {
	    		try {
	    			BitmapFactory.Options options = new BitmapFactory.Options();
	    			options.inPurgeable = true;
	    			options.inPreferredConfig = Bitmap.Config.RGB_565;
	    			
	    		    String filename = page.getImageFile();
	    		    int fileSeparatorIndex = filename.indexOf("/");
	    		    // Strip the leading folder
	    		    filename = filename.substring(fileSeparatorIndex + 1);
	    		    // Add the fun backgrounds folder name
	    		    filename = FUN_BACKGROUNDS_FOLDER + File.separator + filename;
	    		    
	    			AssetManager assets = context.getResources().getAssets();
	    			InputStream is = assets.open(filename);
	    			bitmap = BitmapFactory.decodeStream(is, null, options);
	    			is.close();
	    		} catch (Exception ex) {
	                ex.printStackTrace();
	            }
	    	}
		    
	    	return bitmap;
		}
	
	/**
	 * Sampled counterpart of the two-argument getColoringBookBitmap. The leading folder is
	 * stripped, the bare name is tried in the files dir and then as coloringbook/<name> in assets,
	 * and the chosen source is opened twice, once for bounds and once for pixels.
	 */
	public Bitmap getColoringBookBitmap(Context context, ColoringPage page, final int reqWidth, final int reqHeight) {
    	
    	Bitmap bitmap = null;
    	
    	if (mBitmaps.containsKey(page.getImageFile())) {
    		bitmap = mBitmaps.get(page.getImageFile());
    	} else {
    		try {
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inPurgeable = true;
    			options.inPreferredConfig = Bitmap.Config.RGB_565;
    			options.inJustDecodeBounds = true;
    			
    			String filename = page.getImageFile();
    			int fileSeparatorIndex = filename.indexOf("/");
    			// Strip the leading folder
    			filename = filename.substring(fileSeparatorIndex + 1);
    			
    			// A filename such as "numbers/1.png" is looked up as "1.png" in the files dir.
    			File f = new File(context.getFilesDir(), filename);
    			
    			InputStream is;
    			if (f.exists()) {
    				is = new FileInputStream(f);
    			} else {
	    			AssetManager assets = context.getResources().getAssets();
	    			is = assets.open(DEFAULT_COLORING_FOLDER + filename);
    			}
    			BitmapFactory.decodeStream(is, null, options);
    			is.close();
    			
    			// Calculate inSampleSize
    			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

    			// Decode bitmap with inSampleSize set
    			options.inJustDecodeBounds = false;
    			
    			// The same source must be reopened here as for the bounds pass, or the sample size
    			// would have been computed for a different image.
    			if (f.exists()) {
    				is = new FileInputStream(f);
    			} else {
	    			AssetManager assets = context.getResources().getAssets();
	    			is = assets.open(DEFAULT_COLORING_FOLDER + filename);
    			}
    			bitmap = BitmapFactory.decodeStream(is, null, options);
    			is.close();
    		} catch (Exception ex) {
                ex.printStackTrace();
            }
    	}
	    
    	return bitmap;
	}
	
	/**
	 * Picks an integer downsampling factor from options, which must already hold outWidth and
	 * outHeight from a bounds-only decode. When either side exceeds its target, the shorter side's
	 * ratio is rounded: a 4000x3000 image with 800x600 requested gives round(3000/600) = 5, and
	 * 1000x2000 with 500x500 gives round(1000/500) = 2. A 2000x100 image against 500x300 gives 0,
	 * which BitmapFactory treats as 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    
	    if (height > reqHeight || width > reqWidth) {
	    	if (width > height) {
				// Height dependent
				inSampleSize = Math.round((float)height / (float)reqHeight);
			} else {
				// Width dependent
				inSampleSize = Math.round((float)width / (float)reqWidth);
			}
	    }

	    return inSampleSize;
	}
	
	/**
	 * Returns the saved brush strokes for a save id as a mutable bitmap, decoding brush_layer_<id>
	 * from the files dir on a miss. Throws FileNotFoundException when nothing was saved under that
	 * id; the result stays cached until recycled.
	 */
	public Bitmap getStrokesLayer(Context context, int id) throws FileNotFoundException {
		String filename = "brush_layer_" + id;
		
    	Bitmap mutableBmp;
    	if (mBitmaps.containsKey(filename) && !mBitmaps.get(filename).isRecycled()) {
    		mutableBmp = mBitmaps.get(filename);
    	} else {
    		InputStream is = context.openFileInput(filename);
    		Bitmap bmp = BitmapFactory.decodeStream(is);
    		Utils.close(is);
    		// Decoded bitmaps are immutable, so the pixels are moved into a mutable one before
    		// caching so they can be drawn on.
    		mutableBmp = convertToMutable(context, bmp);
    		mBitmaps.put(filename, mutableBmp);
    	}
    	
    	return mutableBmp;
	}
	
	/**
	 * Same as getStrokesLayer, for the stickers_layer_<id> file written by saveStickersLayer.
	 */
	public Bitmap getStickersLayer(Context context, int id) throws FileNotFoundException {
		String filename = "stickers_layer_" + id;
		
    	Bitmap mutableBmp;
    	if (mBitmaps.containsKey(filename) && !mBitmaps.get(filename).isRecycled()) {
    		mutableBmp = mBitmaps.get(filename);
    	} else {
    		InputStream is = context.openFileInput(filename);
    		Bitmap bmp = BitmapFactory.decodeStream(is);
    		Utils.close(is);
    		mutableBmp = convertToMutable(context, bmp);
    		mBitmaps.put(filename, mutableBmp);
    	}
    	
    	return mutableBmp;
	}
	
	/**
	 * Decodes preview_<id> with caller-supplied options, such as an inSampleSize for thumbnails;
	 * nothing is cached.
	 */
	public Bitmap getPreviewBitmap(Context context, BitmapFactory.Options options, int id) throws FileNotFoundException {
		String filename = "preview_" + id;
		
    	InputStream is = context.openFileInput(filename);
    	Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
    	Utils.close(is);

    	return bmp;
	}
	
	public Bitmap getPreviewBitmap(Context context, int id) throws FileNotFoundException {
		String filename = "preview_" + id;

    	InputStream is = context.openFileInput(filename);
    	Bitmap bmp = BitmapFactory.decodeStream(is);
    	Utils.close(is);

    	return bmp;
	}
	
	/**
	 * Writes the strokes layer as PNG, which keeps alpha and ignores the quality value.
	 * MODE_PRIVATE replaces any earlier file for the same id, and the name matches the one
	 * getStrokesLayer reads.
	 */
	public void saveBrushLayer(Context context, Bitmap bmp, int id) throws FileNotFoundException {
		String filename = "brush_layer_" + id;
		OutputStream os = context.openFileOutput(filename, Context.MODE_PRIVATE);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		Utils.close(os);
	}
	
	public void saveStickersLayer(Context context, Bitmap bmp, int id) throws FileNotFoundException {
		String filename = "stickers_layer_" + id;
		OutputStream os = context.openFileOutput(filename, Context.MODE_PRIVATE);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		Utils.close(os);
	}
	
	/**
	 * Previews are JPEG at quality 90, so any transparency is lost; getPreviewBitmap reads them
	 * back.
	 */
	public void savePreviewBitmap(Context context, Bitmap bmp, int id) throws FileNotFoundException {
		String filename = "preview_" + id;
		OutputStream os = context.openFileOutput(filename, Context.MODE_PRIVATE);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
		Utils.close(os);
	}
	
	/**
	 * Makes a mutable copy of a bitmap while only one copy of its pixels is in memory. The pixels
	 * are written to a memory-mapped temp file, the source is recycled, and a new bitmap of the
	 * same size and config is created and filled from the file. Every call uses the same temp.tmp
	 * path in the files dir, and after an IOException the method returns whatever imgIn held at
	 * that point.
	 */
	public static Bitmap convertToMutable(Context context, Bitmap imgIn) {
	    try {
	        //this is the file going to use temporally to save the bytes. 
	        // This file will not be a image, it will store the raw image data.
	        File file = new File(context.getFilesDir() + File.separator + "temp.tmp");

	        //Open an RandomAccessFile
	        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");

	        // get the width and height of the source bitmap.
	        int width = imgIn.getWidth();
	        int height = imgIn.getHeight();
	        Bitmap.Config type = imgIn.getConfig();

	        //Copy the byte to the file
	        FileChannel channel = randomAccessFile.getChannel();
	        // The mapping is sized rowBytes times height, exactly the bytes copyPixelsToBuffer
	        // writes.
	        MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes()*height);
	        imgIn.copyPixelsToBuffer(map);
	        //recycle the source bitmap, this will be no longer used.
	        imgIn.recycle();	 
	        //request a garbage collection after recycling
	        System.gc(); 
	        // Create a new bitmap to load the bitmap again. Probably the memory will be available. 
	        imgIn = Bitmap.createBitmap(width, height, type);
	        // copyPixelsToBuffer left the position at the end, so it is rewound before reading
	        // back.
	        map.position(0);
	        //load it back from temporary 
	        imgIn.copyPixelsFromBuffer(map);
	        //close the temporary file and channel , then delete that also
	        channel.close();
	        randomAccessFile.close();

	        // delete the temp file
	        file.delete();

	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return imgIn;
	}  
}
