/*
 * Checks the index row of options and the path from a book to its pages, building activities
 * straight from Robolectric without the shared registry. The row lists the two books with icons
 * and an unlock entry last, and drops that entry once everything is unlocked. A book opens a grid
 * where the first two pages are free and the third is locked.
 */
package tallatro.coloring.view.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.MySharedPref;
import tallatro.coloring.Touch;
import tallatro.coloring.dto.ColoringBook;
import tallatro.coloring.dto.ColoringPage;
import tallatro.coloring.dto.OptionIndex;
import tallatro.coloring.horizontalListView.HorizontalListView;
import tallatro.coloring.view.coloringbook.ColoringBookActivity;
import tallatro.coloring.view.painting.PainterActivity;
import tallatro.coloring.view.store.UnlockActivity;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	private HorizontalListView options(IndexActivity index) {
		return (HorizontalListView) index.findViewById(R.id.hlvOptions);
	}

	@Test
	public void listsBooksWithIconsAndUnlockEntryLast() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		HorizontalListView row = options(index);

		// While locked there are three entries: Animals and Shapes, each a coloring-book option
		// with an image, then the unlock entry at position 2.
		assertEquals(3, row.getAdapter().getCount());
		String[] titles = { "Animals", "Shapes" };
		for (int i = 0; i < 2; i++) {
			OptionIndex option = (OptionIndex) row.getAdapter().getItem(i);
			assertEquals(OptionIndex.TYPE_COLORING_BOOK, option.getType());
			assertEquals(titles[i], option.getColoringBook().getTitle());
			assertNotNull(option.getImage());
		}
		OptionIndex unlock = (OptionIndex) row.getAdapter().getItem(2);
		assertEquals(OptionIndex.TYPE_UNLOCK_IWOW, unlock.getType());
		assertNotNull(unlock.getImage());

		Touch.tapChild(row, 2);
		assertEquals(UnlockActivity.class.getName(),
				shadowOf(index).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noUnlockEntryOnceEverythingIsUnlocked() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		new MySharedPref(index).setEverythingEnabled(index);
		// The first activity filled its row before the flag was set, so a new one is built to see
		// the row without the unlock entry.
		index = Robolectric.buildActivity(IndexActivity.class).setup().get();

		assertEquals(2, options(index).getAdapter().getCount());
	}

	@Test
	public void bookOpensItsPagesAndPagesOpenPainterOrUnlock() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Touch.tapChild(options(index), 1);
		Intent opened = shadowOf(index).getNextStartedActivity();
		assertEquals(ColoringBookActivity.class.getName(), opened.getComponent().getClassName());
		// Position 1 is the second book, whose id must be shapes.
		assertEquals("shapes", ((ColoringBook) opened.getSerializableExtra("coloringBook")).getId());

		ColoringBookActivity book = Robolectric.buildActivity(ColoringBookActivity.class, opened).setup().get();
		GridView grid = (GridView) book.findViewById(R.id.gvColoringBook);
		// The grid's children are counted only after the main looper is idled.
		ShadowLooper.idleMainLooper();
		assertEquals(3, grid.getChildCount());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.lock).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.lock).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.lock).getVisibility());
		assertNotNull(((android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.ivImage)).getDrawable());

		// A free page starts the painter with its ColoringPage, here the one titled Square; the
		// locked third page starts the unlock screen instead.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		Intent painter = shadowOf(book).getNextStartedActivity();
		assertEquals(PainterActivity.class.getName(), painter.getComponent().getClassName());
		assertEquals("Square", ((ColoringPage) painter.getSerializableExtra("page")).getTitle());

		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertEquals(UnlockActivity.class.getName(),
				shadowOf(book).getNextStartedActivity().getComponent().getClassName());

		View back = book.findViewById(R.id.ivBack);
		// Back is reached by a touch at (5, 5) rather than performClick, and it must finish the
		// book screen.
		Touch.tap(back, 5, 5);
		assertTrue(book.isFinishing());
	}
}
