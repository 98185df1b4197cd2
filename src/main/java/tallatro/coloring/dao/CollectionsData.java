/*
 * Builds lists of coloring books, pages and stickers by parsing XML with android.sax element
 * listeners. Each parse method registers a start listener that fills a new DTO from the element's
 * attributes and stores it in an instance field. A matching end listener appends that field to a
 * local list, so the field holds only the element being parsed. Pages and stickers come from the
 * app's files directory when a file of that name exists there, otherwise from assets. Parse errors
 * are printed, and the items gathered so far are returned.
 */
package tallatro.coloring.dao;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

import tallatro.coloring.MySharedPref;
import tallatro.coloring.Utils;
import tallatro.coloring.dto.ColoringBook;
import tallatro.coloring.dto.ColoringPage;
import tallatro.coloring.dto.StickersData;

public class CollectionsData {
	private ColoringBook mColoringBook;
	private ColoringPage page;
	private StickersData stickersData;
	private Context context;

	public CollectionsData(Context context) {
		this.context = context;
	}


	public ArrayList<ColoringBook> getABCColoringBooks() {
		return parseABCColoringBooks();
	}

	/**
	 * Each call parses the book's info file again; no result is cached.
	 */
	public ArrayList<ColoringPage> getColoringPages(ColoringBook item) {
		return parseColoringPages(item);
	}

	/**
	 * Reads the book's own stickers file, whereas the overload with no arguments reads
	 * stickers.xml.
	 */
	public ArrayList<StickersData> getStickers(ColoringBook item) {
		return parseStickers(item.getStickersInfoPath());
	}

	public ArrayList<StickersData> getStickers() {
		return parseStickers("stickers.xml");
	}

	private ArrayList<StickersData> parseStickers(String file) {
		final ArrayList<StickersData> stickers = new ArrayList<StickersData>();
		RootElement root = new RootElement("stickers");
		Element stickerElement = root.getChild("sticker");
		final MySharedPref mySharedPref = new MySharedPref(context);


		stickerElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				stickersData = new StickersData();

				String imageFile = attrs.getValue("image");
				// parseBoolean gives false for a missing attribute or for any text other than
				// "true" (case ignored), so such stickers are enabled only when everything is
				// unlocked.
				boolean free = Boolean.parseBoolean(attrs.getValue("free"));
				boolean displayIfLocked = Boolean.parseBoolean(attrs.getValue("displayIfLocked"));

				stickersData.setImagePath(imageFile);
				stickersData.setEnabled(free || mySharedPref.isEverythingEnabled());
				stickersData.setDisplayIfLocked(displayIfLocked);
			}
		});
		stickerElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				stickers.add(stickersData);
			}
		});

		// parse from downloaded content if present, otherwise from assets
		try {
			// A file with the same relative name in getFilesDir takes the place of the bundled
			// asset; for example, a stickers.xml there is read instead of the asset copy.
			File f = new File(context.getFilesDir(), file);
			InputStream is;
			if (f.exists()) {
				is = context.openFileInput(file);
			} else {
				is = context.getAssets().open(file);
			}
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
			} finally {
				is.close();
			}
		} catch (Exception ex) {
			// On a missing file or malformed XML, the stickers added before the failure are still
			// returned, and the list may be empty.
			ex.printStackTrace();
		}
		return stickers;
	}

	private ArrayList<ColoringBook> parseABCColoringBooks() {
		final ArrayList<ColoringBook> items = new ArrayList<ColoringBook>();
		RootElement root = new RootElement("books");
		Element book = root.getChild("book");

		book.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				mColoringBook = new ColoringBook();
				String id = attrs.getValue("id");
				String folder = attrs.getValue("folder");
				String xmlInfoPath = attrs.getValue("xmlInfoPath");
				String iconIndexPath = attrs.getValue("iconIndex");
				String storeIcon = attrs.getValue("storeIcon");
				String title = attrs.getValue("title");
				String titleColoringBook = attrs.getValue("titleColoringBook");

				mColoringBook.setId(id);
				mColoringBook.setFolder(folder);
				mColoringBook.setInfoPath(xmlInfoPath);
				mColoringBook.setIconIndex(iconIndexPath);
				mColoringBook.setStoreIcon(storeIcon);
				mColoringBook.setTitle(title);
				mColoringBook.setTitleColoringBook(titleColoringBook);
			}
		});
		book.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				items.add(mColoringBook);
			}
		});

		try {
			AssetManager assets = context.getResources().getAssets();
			// Books are read only from assets, under the file name that Utils supplies.
			InputStream istr = assets.open(Utils.getABCColoringBooksFileName());
			try {
				Xml.parse(istr, Xml.Encoding.UTF_8, root.getContentHandler());
			} finally {
				istr.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return items;
	}

	private ArrayList<ColoringPage> parseColoringPages(final ColoringBook coloringBook) {
		final MySharedPref mySharedPref = new MySharedPref(context);

		final ArrayList<ColoringPage> pages = new ArrayList<ColoringPage>();
		RootElement root = new RootElement("pages");
		Element pageElement = root.getChild("page");

		pageElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attrs) {
				page = new ColoringPage();

				String imageFile = attrs.getValue("image");
				String title = attrs.getValue("title");
				String audioFile = attrs.getValue("audio");
				String thumbFile = attrs.getValue("thumb");

				boolean free = Boolean.parseBoolean(attrs.getValue("free"));

				page.setTitle(title);
				page.setImageFile(imageFile);
				// Every page starts out white.
				page.setColor(Color.WHITE);
				page.setAudioFile(audioFile);
				page.setThumbFile(thumbFile);
				page.setColoringBook(coloringBook);
				page.setEnabled(free || mySharedPref.isEverythingEnabled());
			}
		});

		pageElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				pages.add(page);
			}
		});

		// The text of a name child replaces the title attribute: title="A" with <name>Apple</name>
		// ends up as Apple. This runs before the page's end listener, so the list receives the
		// updated title.
		pageElement.getChild("name").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				page.setTitle(body);
			}
		});


		// parse from assets or downloaded content
		try {
			// The book's info path serves both as the name in the files directory and as the asset
			// path.
			String file = coloringBook.getInfoPath();
			File f = new File(context.getFilesDir(), file);
			InputStream is;
			if (f.exists()) {
				is = context.openFileInput(file);
			} else {
				is = context.getAssets().open(file);
			}
			try {
				Xml.parse(is, Xml.Encoding.UTF_8, root.getContentHandler());
			} finally {
				is.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return pages;
	}

}
