/*
 * Covers the painting tools: locks, stroke types, stickers, erasers, clear all, opacity, undo and
 * redo, zoom and rotation. Every test except the lock test unlocks everything before opening the
 * first free page. Each button press goes through click, which idles the main looper so menus and
 * posted work settle before the next step. Pixels are read from the strokes or stickers layer
 * alone, or from a whole-view draw when zoom or rotation matter.
 */
package tallatro.coloring.view.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tallatro.coloring.view.painting.PainterActivityTest.LINE;
import static tallatro.coloring.view.painting.PainterActivityTest.openFreePage;
import static tallatro.coloring.view.painting.PainterActivityTest.painterView;
import static tallatro.coloring.view.painting.PainterActivityTest.pickSwatch;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.BitmapManager;
import tallatro.coloring.MySharedPref;
import tallatro.coloring.Touch;
import tallatro.coloring.dao.Database;
import tallatro.coloring.dto.ColoringPage;
import tallatro.coloring.dto.SaveData;
import tallatro.coloring.horizontalListView.HorizontalListView;
import tallatro.coloring.view.store.UnlockActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PainterToolsTest {

	private final PainterActivityTest base = new PainterActivityTest();

	@Before
	public void setUp() {
		base.media();
	}

	@After
	public void tearDown() {
		base.tearDown();
	}

	private PainterActivity unlockedPage() {
		// The flag is set before the page opens, so the page starts with every tool available.
		new MySharedPref(RuntimeEnvironment.getApplication()).setEverythingEnabled(RuntimeEnvironment.getApplication());
		return openFreePage(0);
	}

	private static void click(PainterActivity painter, int id) {
		painter.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void chooseStroke(PainterActivity painter, int tool, int swatch) {
		click(painter, R.id.ivStrokes);
		click(painter, tool);
		pickSwatch(painter, swatch);
	}

	private static void stampSticker(PainterActivity painter, int index, float x, float y) {
		click(painter, R.id.ivStickers);
		Touch.tapChild((HorizontalListView) painter.findViewById(R.id.lvStickers), index);
		Touch.tap(painterView(painter), x, y);
	}

	private static int strokeAt(PainterActivity painter, int x, int y) {
		return painterView(painter).getStrokesLayerBitmap().getPixel(x, y);
	}

	private static int stickerAt(PainterActivity painter, int x, int y) {
		return painterView(painter).getStickersLayerBitmap().getPixel(x, y);
	}

	private static void assertNextStarted(PainterActivity painter, Class<?> type) {
		Intent next = shadowOf(painter).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
	}

	@Test
	public void lockedToolsOpenTheUnlockScreen() {
		PainterActivity painter = openFreePage(0);
		click(painter, R.id.ivStrokes);
		// Without unlocking, each of these controls, and sticker 10, must start the unlock screen
		// instead of acting.
		for (int id : new int[] { R.id.iv_stroke_brushes, R.id.iv_stroke_crayon, R.id.iv_stroke_spray,
				R.id.ivOpacity, R.id.ivUndo, R.id.ivRedo, R.id.ivZoom }) {
			click(painter, id);
			assertNextStarted(painter, UnlockActivity.class);
		}
		click(painter, R.id.ivStickers);
		Touch.tapChild((HorizontalListView) painter.findViewById(R.id.lvStickers), 10);
		assertNextStarted(painter, UnlockActivity.class);
	}

	@Test
	public void brushCrayonAndSprayLayTheirColourAlongThePath() {
		PainterActivity painter = unlockedPage();
		int[] tools = { R.id.iv_stroke_brushes, R.id.iv_stroke_crayon, R.id.iv_stroke_spray };
		for (int i = 0; i < tools.length; i++) {
			// Each tool draws its own row with swatch 41, the rows 80 pixels apart. At x = 100 and
			// 200 the stroke must be fairly opaque and mostly red, while 36 pixels below the row
			// stays clear.
			chooseStroke(painter, tools[i], 41);
			int y = 80 + i * 80;
			Touch.drag(painterView(painter), new float[][] { { 40, y }, { 100, y }, { 160, y }, { 220, y }, { 280, y } });
			for (int x : new int[] { 100, 200 }) {
				int pixel = strokeAt(painter, x, y);
				assertTrue(Integer.toHexString(pixel), Color.alpha(pixel) > 128 && Color.red(pixel) > 150
						&& Color.green(pixel) < 60 && Color.blue(pixel) < 60);
			}
			assertEquals(0, Color.alpha(strokeAt(painter, 150, y + 36)));
		}
	}

	@Test
	public void cachedStickersAndThumbnailsAreDecodedAgainAfterRecycling() {
		BitmapManager bitmaps = new BitmapManager();
		android.content.Context context = RuntimeEnvironment.getApplication();
		bitmaps.getSticker(context, "stickers/sticker01.png");
		bitmaps.getBitmapFromAssets(context, "animals/", "thumb1.png");
		// After recycleBitmaps, the same requests must return bitmaps that are not recycled rather
		// than the cached ones.
		bitmaps.recycleBitmaps();
		assertFalse(bitmaps.getSticker(context, "stickers/sticker01.png").isRecycled());
		assertFalse(bitmaps.getBitmapFromAssets(context, "animals/", "thumb1.png").isRecycled());
	}

	@Test
	public void stickerStampsAtTouchScaledBySizeSlider() {
		PainterActivity painter = unlockedPage();
		stampSticker(painter, 0, 100, 100);
		// Sticker 0 at default size lands on the stickers layer only; the strokes layer stays
		// clear at that spot.
		assertEquals(0xffe53935, stickerAt(painter, 100, 100));
		assertEquals(0, Color.alpha(strokeAt(painter, 100, 100)));

		click(painter, R.id.ivSize);
		View slider = painter.findViewById(R.id.sbSize);
		// With the slider tapped near the top, a sticker reaches 30 pixels below its tap point,
		// while the default-size one leaves (100, 130) empty.
		Touch.tap(slider, slider.getWidth() / 2f, slider.getHeight() * 0.05f);
		Touch.tap(painterView(painter), 200, 300);
		assertEquals(0xffe53935, stickerAt(painter, 200, 300));
		assertEquals(0xffe53935, stickerAt(painter, 200, 300 + 30));
		assertEquals(0, Color.alpha(stickerAt(painter, 100, 100 + 30)));
	}

	@Test
	public void erasersClearTheirLayers() {
		int[] erasers = { R.id.iv_erase_color, R.id.iv_erase_stickers, R.id.iv_erase_everything };
		// Each row gives strokes cleared, then stickers cleared, for the colour, stickers and
		// everything erasers. The sticker at (200, 100) lies on LINE, so one pass covers both.
		boolean[][] cleared = { { true, false }, { false, true }, { true, true } };
		for (int i = 0; i < erasers.length; i++) {
			// A fresh page opens per eraser. base.tearDown at the end destroys it and closes the
			// database before the next round, so the @After call later finds nothing left.
			PainterActivity painter = unlockedPage();
			pickSwatch(painter, 2);
			Touch.drag(painterView(painter), LINE);
			stampSticker(painter, 1, 200, 100);
			click(painter, R.id.ivEraser);
			click(painter, erasers[i]);
			Touch.drag(painterView(painter), LINE);
			assertEquals("eraser " + i, cleared[i][0], Color.alpha(strokeAt(painter, 120, 100)) == 0);
			assertEquals("eraser " + i, cleared[i][1], Color.alpha(stickerAt(painter, 200, 100)) == 0);
			base.tearDown();
		}
	}

	@Test
	public void clearAllClearsOnlyAfterConfirmation() {
		PainterActivity painter = unlockedPage();
		pickSwatch(painter, 2);
		Touch.drag(painterView(painter), LINE);
		click(painter, R.id.ivEraser);
		click(painter, R.id.iv_erase_clear_all);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Opening the dialog alone changes nothing; cancelling keeps the stroke and confirming
		// clears it.
		assertEquals(Color.BLACK, strokeAt(painter, 150, 100));

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Color.BLACK, strokeAt(painter, 150, 100));

		click(painter, R.id.iv_erase_clear_all);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, Color.alpha(strokeAt(painter, 150, 100)));
	}

	@Test
	public void opacitySliderSetsStrokeAlpha() {
		PainterActivity painter = unlockedPage();
		pickSwatch(painter, 2);
		click(painter, R.id.ivOpacity);
		View slider = painter.findViewById(R.id.sbOpacity);
		// The slider's middle must give an alpha between 101 and 159, around half of 255.
		Touch.tap(slider, slider.getWidth() / 2f, slider.getHeight() / 2f);
		Touch.drag(painterView(painter), LINE);
		int alpha = Color.alpha(strokeAt(painter, 150, 100));
		assertTrue(String.valueOf(alpha), alpha > 100 && alpha < 160);
	}

	@Test
	public void undoTakesBackAndRedoPutsBack() {
		PainterActivity painter = unlockedPage();
		pickSwatch(painter, 2);
		Touch.drag(painterView(painter), LINE);
		stampSticker(painter, 0, 200, 300);

		// Undo takes back the latest action first, the sticker and then the stroke; redo puts them
		// back in the opposite order.
		click(painter, R.id.ivUndo);
		assertEquals(0, Color.alpha(stickerAt(painter, 200, 300)));
		assertEquals(Color.BLACK, strokeAt(painter, 150, 100));
		click(painter, R.id.ivUndo);
		assertEquals(0, Color.alpha(strokeAt(painter, 150, 100)));

		click(painter, R.id.ivRedo);
		assertEquals(Color.BLACK, strokeAt(painter, 150, 100));
		click(painter, R.id.ivRedo);
		assertEquals(0xffe53935, stickerAt(painter, 200, 300));
	}

	@Test
	public void redoKeepsTheColourChosenAfterTheUndo() {
		PainterActivity painter = unlockedPage();
		chooseStroke(painter, R.id.iv_stroke_brushes, 41);
		Touch.drag(painterView(painter), LINE);
		click(painter, R.id.ivUndo);
		// Swatch 41 drew mostly red strokes in the brush test. After the undo, swatch 38 is
		// picked, and the line drawn after redo must be mostly blue, so redo must not restore the
		// earlier colour.
		pickSwatch(painter, 38);
		click(painter, R.id.ivRedo);
		Touch.drag(painterView(painter), new float[][] { { 50, 300 }, { 150, 300 }, { 250, 300 } });
		int pixel = strokeAt(painter, 150, 300);
		assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 150 && Color.red(pixel) < 60);
	}

	@Test
	public void stickerEraseMadeWhileZoomedIsRedoneInPlace() {
		PainterActivity painter = unlockedPage();
		PainterView view = painterView(painter);
		stampSticker(painter, 0, 100, 100);
		click(painter, R.id.ivZoom);
		// The erase drag is given in screen coordinates while zoomed. The sticker stamped at (100,
		// 100) must be gone, return on undo and be erased again at the same layer spot on redo.
		Touch.pinch(view, 160, 240, 100, 160);
		click(painter, R.id.ivEraser);
		click(painter, R.id.iv_erase_stickers);
		Touch.drag(view, new float[][] { { 20, 16 }, { 64, 16 }, { 110, 16 } });
		assertEquals(0, Color.alpha(stickerAt(painter, 100, 100)));

		click(painter, R.id.ivUndo);
		assertEquals(0xffe53935, stickerAt(painter, 100, 100));
		click(painter, R.id.ivRedo);
		assertEquals(0, Color.alpha(stickerAt(painter, 100, 100)));
	}

	private static Bitmap shown(PainterView view) {
		// Draws the whole view with zoom and rotation applied, rather than reading one layer.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void zoomAndDragWithHintOnceThenToolComesBack() {
		PainterActivity painter = unlockedPage();
		PainterView view = painterView(painter);
		pickSwatch(painter, 2);
		Touch.drag(view, new float[][] { { 10, 20 }, { 30, 20 }, { 50, 20 } });
		ImageView zoom = (ImageView) painter.findViewById(R.id.ivZoom);
		// The short line at y = 20 must not reach screen point (70, 40) until after the pinch and
		// the drag, when it must be black there; the pinch also switches the icon to zoom out.
		assertNotEquals(Color.BLACK, shown(view).getPixel(70, 40));

		click(painter, R.id.ivZoom);
		assertEquals(View.VISIBLE, painter.findViewById(R.id.zoomHintContainer).getVisibility());
		assertEquals(View.VISIBLE, painter.findViewById(R.id.ivZoomHint).getVisibility());
		Touch.pinch(view, 160, 240, 100, 160);
		assertEquals(R.drawable.tools_zoom_out, shadowOf(zoom.getDrawable()).getCreatedFromResId());
		Touch.drag(view, new float[][] { { 100, 100 }, { 600, 600 }, { 1100, 1100 } });
		Bitmap zoomed = shown(view);
		assertEquals(Color.BLACK, zoomed.getPixel(70, 40));

		// The next zoom tap leaves zoom with the zoom-in icon, and drags draw strokes again; the
		// tap after that no longer shows the hint, so it appears only once.
		click(painter, R.id.ivZoom);
		assertEquals(R.drawable.tools_zoom_in, shadowOf(zoom.getDrawable()).getCreatedFromResId());
		Touch.drag(view, LINE);
		assertEquals(Color.BLACK, strokeAt(painter, 150, 100));

		click(painter, R.id.ivZoom);
		assertEquals(View.GONE, painter.findViewById(R.id.ivZoomHint).getVisibility());
	}

	@Test
	public void rotateTurnsAnImportPageAndIsSaved() throws Exception {
		PainterActivity first = unlockedPage();
		// A 200 by 100 blue PNG serves as the imported page; empty transparent 320 by 470 layers
		// are saved under its new id.
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		String path = first.getFilesDir() + "/imported.png";
		try (FileOutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ColoringPage page = new ColoringPage("Imported", path, null, ColoringPage.MODE_COLORING_IMPORT);
		SaveData save = new SaveData();
		save.setColoringBookData(page);
		Database database = Database.getDataBase(first);
		database.insert(save);
		Bitmap empty = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		BitmapManager bitmaps = new BitmapManager();
		bitmaps.saveBrushLayer(first, empty, save.getId());
		bitmaps.saveStickersLayer(first, empty, save.getId());
		// The record is read back so the intent carries the stored page and SaveData, as the
		// painter receives them.
		SaveData stored = database.fetchFileDataForDrawing(save.getId());
		Intent intent = new Intent(first, PainterActivity.class);
		intent.putExtra("page", stored.getColoringBookData());
		intent.putExtra("saveData", stored);

		PainterActivity painter = PainterActivityTest.start(PainterActivity.class, intent);
		PainterView view = painterView(painter);
		assertEquals(View.VISIBLE, painter.findViewById(R.id.rotateContainer).getVisibility());
		Bitmap before = shown(view);
		painter.findViewById(R.id.btnRotate).performClick();
		Bitmap after = shown(view);
		// After rotating, a point 20 below the view's half-width turns blue, while the point 10
		// from the top stays as it was.
		int y = view.getWidth() / 2 + 20;
		assertEquals(before.getPixel(view.getWidth() / 2, 10), after.getPixel(view.getWidth() / 2, 10));
		assertNotEquals(before.getPixel(view.getWidth() / 2, y), after.getPixel(view.getWidth() / 2, y));
		assertEquals(Color.BLUE, after.getPixel(view.getWidth() / 2, y));

		// A stroke is drawn before leaving, because an untouched page saves nothing; the stored
		// rotation must then be 90.
		pickSwatch(painter, 2);
		Touch.drag(view, LINE);
		PainterActivityTest.leaveByIndex(painter);
		assertEquals(90f, database.fetchFileDataForDrawing(save.getId()).getColoringBookData().getRotation(), 0f);
	}
}
