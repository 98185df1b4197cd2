/*
 * Exercises the painting screen and holds the shared plumbing that the gallery and tools tests
 * reuse. Activities go through start, which records each controller so tearDown can destroy them
 * all and close the database. Media-player creation is hooked so page audio and selection sounds
 * are counted apart. Tests reach a page as a user would, going index, then book, then grid item.
 * They draw with Touch and read the strokes layer back to check swatches, stroke size, the drawer,
 * audio and saving on leave.
 */
package tallatro.coloring.view.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.MySharedPref;
import tallatro.coloring.SizePreview;
import tallatro.coloring.Touch;
import tallatro.coloring.dao.Database;
import tallatro.coloring.dto.SaveData;
import tallatro.coloring.horizontalListView.HorizontalListView;
import tallatro.coloring.view.coloringbook.ColoringBookActivity;
import tallatro.coloring.view.index.IndexActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterActivityTest {

	/**
	 * Five points along y = 100 from x = 50 to 250; tests read pixels on the line and a little
	 * above or below it to judge stroke width.
	 */
	static final float[][] LINE = { { 50, 100 }, { 100, 100 }, { 150, 100 }, { 200, 100 }, { 250, 100 } };

	/**
	 * Static so that activities started by helpers called from other test classes are still
	 * destroyed here.
	 */
	private static final List<ActivityController<?>> controllers = new ArrayList<>();
	/** Players made on the main thread (page audio) and on others (selection sounds). */
	static final List<ShadowMediaPlayer> pagePlayers = new ArrayList<>();
	static final List<ShadowMediaPlayer> selectionPlayers = new ArrayList<>();

	@Before
	public void media() {
		// Every source reports 1000 ms with no preparation delay, so page audio completes within
		// the three seconds idled in the audio test.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> {
			// Players may be created off the main thread, so both lists are added to under this
			// one lock.
			synchronized (selectionPlayers) {
				(Looper.myLooper() == Looper.getMainLooper() ? pagePlayers : selectionPlayers).add(shadow);
			}
		});
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : controllers) {
			// Clearing the lists and closing the database leave no controllers, players or open
			// database for the next test.
			controller.pause().stop().destroy();
		}
		controllers.clear();
		pagePlayers.clear();
		selectionPlayers.clear();
		Database.closeDatabase();
	}

	public static <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		// Runs work posted during setup, so the returned activity has finished what its creation
		// queued.
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** Opens a free page of the first book, as a user would from the index. */
	static PainterActivity openFreePage(int page) {
		IndexActivity index = start(IndexActivity.class, null);
		Touch.tapChild((HorizontalListView) index.findViewById(R.id.hlvOptions), 0);
		ColoringBookActivity book = start(ColoringBookActivity.class, shadowOf(index).getNextStartedActivity());
		GridView grid = (GridView) book.findViewById(R.id.gvColoringBook);
		grid.performItemClick(grid.getChildAt(page), page, 0);
		return start(PainterActivity.class, shadowOf(book).getNextStartedActivity());
	}

	public static void assertColour(int expected, int actual) {
		// Passes when red, green and blue each differ by at most 11, with alpha ignored; expected
		// red 240 against 250 passes, against 252 fails.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
	}

	static PainterView painterView(PainterActivity painter) {
		return (PainterView) painter.findViewById(R.id.painterView);
	}

	static void pickSwatch(PainterActivity painter, int index) {
		Touch.tapChild((HorizontalListView) painter.findViewById(R.id.lvPencils), index);
	}

	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		boolean met = condition.getAsBoolean();
		// Polls up to 100 times, 50 ms apart, about five seconds in all. It idles the main looper
		// each round so results posted back from other threads run.
		for (int i = 0; i < 100 && !met; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			met = condition.getAsBoolean();
		}
		assertTrue(met);
	}

	@Test
	public void pencilDrawsPickedSwatchColourAlongThePath() {
		PainterActivity painter = openFreePage(0);
		pickSwatch(painter, 2);
		Touch.drag(painterView(painter), LINE);

		Bitmap strokes = painterView(painter).getStrokesLayerBitmap();
		// Swatch 2 must draw opaque black; the pixel 60 below the line stays transparent.
		assertEquals(Color.BLACK, strokes.getPixel(125, 100));
		assertEquals(Color.BLACK, strokes.getPixel(225, 100));
		assertEquals(Color.TRANSPARENT, strokes.getPixel(125, 160));
	}

	@Test
	public void rainbowSwatchDrawsChangingColours() {
		PainterActivity painter = openFreePage(0);
		pickSwatch(painter, 0);
		// Twenty points from x = 20 to 305; the two pixels read 240 apart must both be opaque and
		// must differ.
		float[][] longLine = new float[20][];
		for (int i = 0; i < 20; i++) {
			longLine[i] = new float[] { 20 + i * 15, 100 };
		}
		Touch.drag(painterView(painter), longLine);

		Bitmap strokes = painterView(painter).getStrokesLayerBitmap();
		int first = strokes.getPixel(40, 100);
		int last = strokes.getPixel(280, 100);
		assertEquals(255, Color.alpha(first));
		assertEquals(255, Color.alpha(last));
		assertNotEquals(first, last);
		assertNotEquals(Color.WHITE, first);
	}

	@Test
	public void lastPickedSwatchIsPickedOnTheNextPage() {
		PainterActivity painter = openFreePage(0);
		pickSwatch(painter, 5);
		PainterActivity next = openFreePage(1);
		HorizontalListView pencils = (HorizontalListView) next.findViewById(R.id.lvPencils);
		// The swatch picked on one page must be the one selected on the next page, and must draw
		// the same colour.
		assertEquals(5, ((PencilsAdapter) pencils.getAdapter()).getSelectedIndex());
		Touch.drag(painterView(next), LINE);
		assertEquals(0xffeee5ee, painterView(next).getStrokesLayerBitmap().getPixel(150, 100));
	}

	@Test
	public void sizeSliderSetsStrokeWidthAndPreview() {
		PainterActivity painter = openFreePage(0);
		pickSwatch(painter, 2);
		painter.findViewById(R.id.ivSize).performClick();
		ShadowLooper.idleMainLooper();
		View slider = painter.findViewById(R.id.sbSize);
		assertEquals(View.VISIBLE, painter.findViewById(R.id.rlSizeSlider).getVisibility());

		// A tap near the slider's bottom gives a stroke thin enough to leave the pixel 15 below
		// the line empty. A tap near the top must make the pixel 15 below a line at y = 200 black,
		// and the preview pixel 30 right of its centre black.
		Touch.tap(slider, slider.getWidth() / 2f, slider.getHeight() * 0.95f);
		Touch.drag(painterView(painter), LINE);
		painter.findViewById(R.id.ivSize).performClick();
		ShadowLooper.idleMainLooper();
		Touch.tap(slider, slider.getWidth() / 2f, slider.getHeight() * 0.05f);
		SizePreview preview = (SizePreview) painter.findViewById(R.id.sizePreview);
		assertEquals(View.VISIBLE, preview.getVisibility());
		Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
		preview.draw(new Canvas(shown));
		float[][] lower = { { 50, 200 }, { 150, 200 }, { 250, 200 } };
		Touch.drag(painterView(painter), lower);

		Bitmap strokes = painterView(painter).getStrokesLayerBitmap();
		assertEquals(0, Color.alpha(strokes.getPixel(150, 115)));
		assertEquals(Color.BLACK, strokes.getPixel(150, 215));
		assertEquals(Color.BLACK, shown.getPixel(shown.getWidth() / 2 + 30, shown.getHeight() / 2));
	}

	private static void tapHandle(PainterActivity painter) {
		View handle = painter.findViewById(R.id.ivHandle);
		// Taps the toolbar 5 pixels inside the corner given by the handle's left and top.
		Touch.tap(painter.findViewById(R.id.sdToolbar), handle.getLeft() + 5, handle.getTop() + 5);
	}

	@Test
	public void drawerHandleIconFollowsOpenAndClose() {
		PainterActivity painter = openFreePage(0);
		ImageView handle = (ImageView) painter.findViewById(R.id.ivHandleButton);
		// Each check first advances the clock by one second so the drawer settles; the icon is
		// read from the resource its drawable was made from.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.btn_tool_bar_down, shadowOf(handle.getDrawable()).getCreatedFromResId());

		tapHandle(painter);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.btn_tool_bar_up, shadowOf(handle.getDrawable()).getCreatedFromResId());

		tapHandle(painter);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.btn_tool_bar_down, shadowOf(handle.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sayAgainPlaysPageAudioAndToolsPlaySelectionWhileVoiceIsOn() throws InterruptedException {
		PainterActivity painter = openFreePage(0);
		// Three seconds lets the page audio be created on the main looper and, at 1000 ms long,
		// complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pagePlayers.size());
		ShadowMediaPlayer page = pagePlayers.get(0);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, page.getState());

		painter.findViewById(R.id.ivSay).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(ShadowMediaPlayer.State.STARTED, page.getState());

		// The eraser's sound is created off the main thread, so the count is polled. With voice
		// off, the count taken after a 300 ms pause must not grow after the strokes tap.
		int before = selectionPlayers.size();
		painter.findViewById(R.id.ivEraser).performClick();
		waitFor(() -> selectionPlayers.size() > before);

		new MySharedPref(painter).setSettingsVoice(false);
		Thread.sleep(300);
		int voiceOff = selectionPlayers.size();
		painter.findViewById(R.id.ivStrokes).performClick();
		Thread.sleep(300);
		assertEquals(voiceOff, selectionPlayers.size());
	}

	static SaveData latestSaved() {
		return Database.getDataBase(RuntimeEnvironment.getApplication()).fetchLatestFileData();
	}

	static void assertSavedFiles(int id) {
		Context context = RuntimeEnvironment.getApplication();
		for (String name : new String[] { "preview_", "brush_layer_", "stickers_layer_" }) {
			assertTrue(name + id, new File(context.getFilesDir(), name + id).exists());
		}
	}

	static void leaveByIndex(PainterActivity painter) throws InterruptedException {
		painter.findViewById(R.id.ivIndex).performClick();
		final Intent[] started = new Intent[1];
		// The intent goes into a one-element array because a lambda cannot assign a local; polling
		// stops once any start is recorded.
		waitFor(() -> (started[0] = shadowOf(painter).getNextStartedActivity()) != null);
		assertEquals(IndexActivity.class.getName(), started[0].getComponent().getClassName());
	}

	@Test
	public void indexButtonSavesThePaintingAndSecondLeaveUpdatesIt() throws InterruptedException {
		PainterActivity painter = openFreePage(0);
		pickSwatch(painter, 2);
		Touch.drag(painterView(painter), LINE);
		leaveByIndex(painter);

		Database database = Database.getDataBase(RuntimeEnvironment.getApplication());
		// The first leave adds one record and its three files. The second leave, after more
		// drawing, keeps that single record and rewrites the brush layer so the line at y = 300 is
		// in it.
		assertEquals(1, database.getStoredPaintingCount());
		int id = latestSaved().getId();
		assertSavedFiles(id);

		Touch.drag(painterView(painter), new float[][] { { 50, 300 }, { 150, 300 }, { 250, 300 } });
		leaveByIndex(painter);
		assertEquals(1, database.getStoredPaintingCount());
		assertEquals(id, latestSaved().getId());
		Bitmap saved = BitmapFactory.decodeFile(new File(painter.getFilesDir(), "brush_layer_" + id).getPath());
		assertEquals(Color.BLACK, saved.getPixel(150, 300));
	}

	@Test
	public void backKeySavesAndClosesButNothingIsSavedWithoutDrawing() throws InterruptedException {
		PainterActivity untouched = openFreePage(0);
		leaveByIndex(untouched);
		// Leaving a page without drawing must store nothing.
		assertEquals(0, Database.getDataBase(untouched).getStoredPaintingCount());

		PainterActivity painter = openFreePage(1);
		pickSwatch(painter, 2);
		Touch.drag(painterView(painter), LINE);
		// The back key must save and finish; no preview exists for the next id, so only one
		// painting was written.
		painter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(painter::isFinishing);
		assertEquals(1, Database.getDataBase(painter).getStoredPaintingCount());
		assertSavedFiles(latestSaved().getId());
		assertFalse(new File(painter.getFilesDir(), "preview_" + (latestSaved().getId() + 1)).exists());
	}
}
