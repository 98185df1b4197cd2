/*
 * Checks how CollectionsData builds the pages of the first ABC book: locking, titles, folder,
 * choice by locale and an override file in the app's files directory.
 */
package tallatro.coloring.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tallatro.coloring.MySharedPref;
import tallatro.coloring.dto.ColoringBook;
import tallatro.coloring.dto.ColoringPage;

@RunWith(RobolectricTestRunner.class)
public class CollectionsDataTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * A new CollectionsData on each call, so preference changes and new files are read afresh.
	 */
	private List<ColoringPage> animalPages() {
		CollectionsData data = new CollectionsData(context);
		return data.getColoringPages(data.getABCColoringBooks().get(0));
	}

	@Test
	public void pageWithoutFreeIsLockedUntilEverythingIsUnlocked() {
		List<ColoringPage> pages = animalPages();
		assertTrue(pages.get(0).isEnabled());
		assertFalse(pages.get(2).isEnabled());

		// Unlocking everything through the preferences must enable the same page on the next read.
		new MySharedPref(context).setEverythingEnabled(context);
		assertTrue(animalPages().get(2).isEnabled());
	}

	@Test
	public void nameChildReplacesTitle() {
		List<ColoringPage> pages = animalPages();
		assertEquals("Cat", pages.get(0).getTitle());
		assertEquals("Dog", pages.get(1).getTitle());
		// Pages keep a link to their book, whose folder is expected with a trailing slash.
		assertEquals("animals/", pages.get(1).getColoringBook().getFolder());
	}

	@Test
	public void spanishLocaleReadsSpanishBooks() {
		Locale before = Locale.getDefault();
		try {
			// The default locale is restored in finally so later tests keep their own locale.
			Locale.setDefault(new Locale("es", "ES"));
			List<ColoringBook> books = new CollectionsData(context).getABCColoringBooks();
			assertEquals("Animales", books.get(0).getTitle());
			assertEquals("Gato", new CollectionsData(context).getColoringPages(books.get(0)).get(0).getTitle());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void fileInFilesDirWinsOverAsset() throws Exception {
		// A file with this name in the files directory replaces the asset list entirely: one page
		// comes back instead of the asset's pages.
		try (FileOutputStream out = context.openFileOutput("pages_animals.xml", Context.MODE_PRIVATE)) {
			out.write("<pages><page image=\"new.png\" title=\"Owl\" free=\"true\"/></pages>".getBytes("UTF-8"));
		}
		List<ColoringPage> pages = animalPages();
		assertEquals(1, pages.size());
		assertEquals("Owl", pages.get(0).getTitle());
	}
}
