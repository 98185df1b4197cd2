/*
 * Drives the gallery screen under Robolectric with native graphics, so bitmap pixels can be read
 * back. setUp stores twelve paintings, each with a preview and brush layer in one solid colour of
 * its own. Every test enters the gallery through the index preview, then taps the thumbnail strip
 * and checks the big picture, the paging arrows, deletion and sharing. Media hooks, activity
 * teardown and database closing come from a PainterActivityTest instance whose methods are called
 * here by hand.
 */
package tallatro.coloring.view.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.BitmapManager;
import tallatro.coloring.MySharedPref;
import tallatro.coloring.Touch;
import tallatro.coloring.dao.Database;
import tallatro.coloring.dto.ColoringPage;
import tallatro.coloring.dto.SaveData;
import tallatro.coloring.horizontalListView.HorizontalListView;
import tallatro.coloring.view.index.IndexActivity;
import tallatro.coloring.view.painting.PainterActivity;
import tallatro.coloring.view.painting.PainterActivityTest;
import tallatro.coloring.view.painting.PainterView;
import tallatro.coloring.view.store.UnlockActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

	private final PainterActivityTest base = new PainterActivityTest();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws FileNotFoundException {
		// Media hooks must be in place before any activity creates a player; store(1, 12) then
		// leaves ids 1 to 12, with 12 the newest.
		base.media();
		store(1, 12);
	}

	/** Saves paintings with ids first to last, each in its own colour. */
	private void store(int first, int last) throws FileNotFoundException {
		// Files are named by save.getId() read just after insert, so insert must have given save
		// its id; every painting uses the same page path, and only the colours differ.
		Database database = Database.getDataBase(context);
		BitmapManager bitmaps = new BitmapManager();
		for (int i = first; i <= last; i++) {
			SaveData save = new SaveData();
			save.setColoringBookData(new ColoringPage("Page " + i, "animals/page1.png", null, ColoringPage.MODE_COLORING_BOOK));
			database.insert(save);
			bitmaps.savePreviewBitmap(context, solid(colourOf(i)), save.getId());
			bitmaps.saveBrushLayer(context, solid(colourOf(i)), save.getId());
			bitmaps.saveStickersLayer(context, solid(Color.TRANSPARENT), save.getId());
		}
	}

	@After
	public void tearDown() {
		base.tearDown();
	}

	private static int colourOf(int id) {
		// Gives each id a colour the tests can tell apart: id 12 gives rgb(240, 15, 0) and id 9
		// gives rgb(180, 75, 255), with odd ids taking full blue.
		return Color.rgb(id * 20, 255 - id * 20, id % 2 == 0 ? 0 : 255);
	}

	private static Bitmap solid(int colour) {
		Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return bitmap;
	}

	/** Opens the gallery from the index's preview of the newest painting. */
	private GalleryActivity openGallery() {
		IndexActivity index = PainterActivityTest.start(IndexActivity.class, null);
		index.onWindowFocusChanged(true);
		ImageView preview = (ImageView) index.findViewById(R.id.ivMyGallery);
		int newest = Database.getDataBase(context).getMaxId();
		// Before it is tapped, the preview must already show the newest painting, the one with the
		// highest id.
		PainterActivityTest.assertColour(colourOf(newest), ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(5, 5));
		preview.performClick();
		// The click only records a start request; the gallery is built from that same intent
		// through start, so tearDown destroys it.
		Intent intent = shadowOf(index).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
		return PainterActivityTest.start(GalleryActivity.class, intent);
	}

	private static HorizontalListView strip(GalleryActivity gallery) {
		return (HorizontalListView) gallery.findViewById(R.id.gPreviews);
	}

	private static int idAt(GalleryActivity gallery, int position) {
		return ((SaveData) strip(gallery).getAdapter().getItem(position)).getId();
	}

	private static int bigPixel(GalleryActivity gallery) {
		ImageView big = (ImageView) gallery.findViewById(R.id.ivImageBig);
		return ((BitmapDrawable) big.getDrawable()).getBitmap().getPixel(5, 5);
	}

	@Test
	public void pagesOfTenWithArrowsAndSelection() {
		GalleryActivity gallery = openGallery();
		// Newest first, the first page holds ids 12 down to 3, ten items, plus a next arrow at
		// position 10, eleven in all; the second page holds a back arrow and then ids 2 and 1.
		assertEquals(11, strip(gallery).getAdapter().getCount());
		assertEquals(12, idAt(gallery, 0));
		assertEquals(3, idAt(gallery, 9));
		assertEquals(GalleryActivity.NEXT_ARROW, idAt(gallery, 10));
		PainterActivityTest.assertColour(colourOf(12), bigPixel(gallery));

		// Position 3 is id 9 (12, 11, 10, 9); the big picture shows it only after the main looper
		// is idled.
		Touch.tapChild(strip(gallery), 3);
		ShadowLooper.idleMainLooper();
		PainterActivityTest.assertColour(colourOf(9), bigPixel(gallery));

		Touch.tapChild(strip(gallery), 10);
		assertEquals(3, strip(gallery).getAdapter().getCount());
		assertEquals(GalleryActivity.BACK_ARROW, idAt(gallery, 0));
		assertEquals(2, idAt(gallery, 1));
		assertEquals(1, idAt(gallery, 2));

		Touch.tapChild(strip(gallery), 0);
		assertEquals(11, strip(gallery).getAdapter().getCount());
		assertEquals(12, idAt(gallery, 0));
	}

	@Test
	public void oneMorePaintingBeyondALaterPageIsReachedByTheNextArrow() throws FileNotFoundException {
		// With 21 paintings the first page is 21 to 12. The second is a back arrow, ids 11 to 2
		// and a next arrow, twelve items with id 2 at position 10. The third is a back arrow and
		// id 1.
		store(13, 21);
		GalleryActivity gallery = openGallery();
		Touch.tapChild(strip(gallery), 10);
		assertEquals(12, strip(gallery).getAdapter().getCount());
		assertEquals(2, idAt(gallery, 10));
		assertEquals(GalleryActivity.NEXT_ARROW, idAt(gallery, 11));

		Touch.tapChild(strip(gallery), 11);
		assertEquals(2, strip(gallery).getAdapter().getCount());
		assertEquals(1, idAt(gallery, 1));
	}

	@Test
	public void paintingWithoutPreviewShowsNothingBigAndFailsToExport() {
		// Position 1 is id 11, whose preview file is removed before the gallery opens; its big
		// picture must then hold a null bitmap.
		assertTrue(context.deleteFile("preview_11"));
		GalleryActivity gallery = openGallery();
		Touch.tapChild(strip(gallery), 1);
		ShadowLooper.idleMainLooper();
		assertNull(((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.ivImageBig)).getDrawable()).getBitmap());

		// With everything unlocked and storage mounted, the export can fail only from the absent
		// preview: it must write nothing, show the failure toast and leave no dialog open.
		new MySharedPref(context).setEverythingEnabled(context);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shareAction(gallery, 1);
		assertEquals(0, exported());
		assertEquals(context.getString(R.string.failed_process_image), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bigPictureReopensThePaintingWithItsStrokes() {
		GalleryActivity gallery = openGallery();
		// Position 2 is id 10. Tapping the big picture must hand that SaveData to the painter,
		// whose strokes layer must match colourOf(10), rgb(200, 55, 0), exactly rather than
		// through assertColour.
		Touch.tapChild(strip(gallery), 2);
		ShadowLooper.idleMainLooper();
		gallery.findViewById(R.id.ivImageBig).performClick();
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(PainterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(10, ((SaveData) intent.getSerializableExtra("saveData")).getId());

		PainterActivity painter = PainterActivityTest.start(PainterActivity.class, intent);
		PainterView view = (PainterView) painter.findViewById(R.id.painterView);
		assertEquals(colourOf(10), view.getStrokesLayerBitmap().getPixel(10, 10));
	}

	@Test
	public void deleteAsksThenRemovesAndStaysOnAPageWithPaintings() {
		GalleryActivity gallery = openGallery();
		Touch.tapChild(strip(gallery), 10);
		Touch.tapChild(strip(gallery), 2);
		ShadowLooper.idleMainLooper();

		gallery.findViewById(R.id.ivDelete).performClick();
		// Nothing is removed while the confirmation is open; only its positive button deletes,
		// taking the count from 12 to 11.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Database database = Database.getDataBase(context);
		assertEquals(12, database.getStoredPaintingCount());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(11, database.getStoredPaintingCount());
		assertEquals(2, strip(gallery).getAdapter().getCount());
		assertEquals(2, idAt(gallery, 1));

		gallery.findViewById(R.id.ivDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Once the second page is empty, the strip must fall back to the first page. Ten paintings
		// fill that page exactly, so it shows no arrow, and the gallery stays open.
		assertEquals(10, database.getStoredPaintingCount());
		assertEquals(10, strip(gallery).getAdapter().getCount());
		assertEquals(12, idAt(gallery, 0));
		assertFalse(gallery.isFinishing());
	}

	/**
	 * Clicks the popup child at index: 0 mails, 1 exports the selected painting and 2 exports all,
	 * going by what the tests assert. The popup must close on the click before posted work is run.
	 */
	private static void shareAction(GalleryActivity gallery, int index) {
		gallery.findViewById(R.id.ivShare).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ViewGroup) popup.getContentView()).getChildAt(index).performClick();
		assertFalse(popup.isShowing());
		ShadowLooper.idleMainLooper();
	}

	private static int exported() {
		// listFiles gives null when the directory is absent, which counts as zero.
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		return files == null ? 0 : files.length;
	}

	@Test
	public void shareIsLockedThenMailsAndExports() throws InterruptedException {
		GalleryActivity gallery = openGallery();
		gallery.findViewById(R.id.ivShare).performClick();
		assertEquals(UnlockActivity.class.getName(),
				shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

		new MySharedPref(context).setEverythingEnabled(context);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shareAction(gallery, 0);
		Intent mail = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		File attached = new File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(attached.length() > 0);

		shareAction(gallery, 1);
		assertEquals(1, exported());

		// Exporting all adds twelve files to the one already exported, thirteen in all, and the
		// count is polled. The latest dialog must exist and end up closed.
		shareAction(gallery, 2);
		PainterActivityTest.waitFor(() -> exported() == 13);
		PainterActivityTest.waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowAlertDialog.getLatestDialog());
	}
}
