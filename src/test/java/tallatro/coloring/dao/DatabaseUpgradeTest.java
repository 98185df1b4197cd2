/*
 * Builds a version 1 database by hand, then checks that opening it through Database rewrites the
 * old rows, that starting IndexActivity moves the old bitmap columns into files in the files
 * directory, and that a preview can be stored for a newly inserted painting. Each stored bitmap is
 * one plain colour, so a single sampled pixel shows which column it came from.
 */
package tallatro.coloring.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import tallatro.coloring.Utils;
import tallatro.coloring.dto.ColoringPage;
import tallatro.coloring.dto.SaveData;
import tallatro.coloring.view.index.IndexActivity;
import tallatro.coloring.view.painting.PainterActivityTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DatabaseUpgradeTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		new PainterActivityTest().tearDown();
	}

	private static byte[] blob(int colour) {
		// Every pixel gets the colour, so any sampled point inside the 40 by 60 area identifies
		// the source column.
		Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return Utils.getBlobFromBitmap(bitmap);
	}

	/** A version 1 database, as the first release left it, holding one row per image file. */
	private void versionOne(String[] imageFiles, int[] modes) {
		// Written at the path Database also opens, so the later getDataBase call finds this
		// version 1 file.
		File path = context.getDatabasePath("coloring.db");
		path.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		db.execSQL("create table FileTable(_id integer primary key autoincrement, title varchar(100),"
				+ "preview blob, brush_canvas blob, sticker_canvas blob, cb_title varchar(100),"
				+ "cb_imageFile varchar(100), cb_audioFile varchar(100), cb_iconFile varchar(100),"
				+ "cb_color int, cb_mode int, rotation long);");
		// Autoincrement gives the i-th entry id i + 1, which the tests rely on when reading rows 1
		// to n.
		for (int i = 0; i < imageFiles.length; i++) {
			ContentValues row = new ContentValues();
			row.put("title", "old " + i);
			row.put("cb_imageFile", imageFiles[i]);
			row.put("cb_mode", modes[i]);
			row.put("preview", blob(Color.RED));
			row.put("brush_canvas", blob(Color.GREEN));
			row.put("sticker_canvas", blob(Color.BLUE));
			db.insert("FileTable", null, row);
		}
		db.setVersion(1);
		db.close();
	}

	@Test
	public void indexStartMovesOldBitmapsToFiles() throws InterruptedException {
		versionOne(new String[] { "bg/a.png", "dinos/b.png" }, new int[] { 1, 1 });

		PainterActivityTest.start(IndexActivity.class, null);
		// Polls until the file for row 1's brush layer exists and the latest dialog is no longer
		// showing.
		PainterActivityTest.waitFor(() -> new File(context.getFilesDir(), "brush_layer_1").exists()
				&& !ShadowDialog.getLatestDialog().isShowing());

		String[] files = { "preview_", "brush_layer_", "stickers_layer_" };
		int[] colours = { Color.RED, Color.GREEN, Color.BLUE };
		// Each of the two rows must have preview, brush and sticker files whose colours match the
		// red, green and blue blobs they came from.
		for (int id = 1; id <= 2; id++) {
			for (int f = 0; f < files.length; f++) {
				Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), files[f] + id).getPath());
				PainterActivityTest.assertColour(colours[f], bitmap.getPixel(5, 5));
			}
		}
		Database database = Database.getDataBase(context);
		// Afterwards no row may still report bitmaps, and a direct read-only query confirms both
		// canvas columns are null everywhere.
		assertTrue(database.getSavedDataWithBitmaps().isEmpty());
		Cursor blobs = SQLiteDatabase.openDatabase(context.getDatabasePath("coloring.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY).rawQuery(
				"SELECT COUNT(*) FROM FileTable WHERE brush_canvas IS NOT NULL OR sticker_canvas IS NOT NULL", null);
		blobs.moveToFirst();
		assertEquals(0, blobs.getInt(0));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
	}

	@Test
	public void newPreviewIsStoredForAnExistingPainting() {
		Database database = Database.getDataBase(context);
		SaveData save = new SaveData();
		// A newly inserted page, so the preview is written for a row that did not come from an
		// upgrade.
		save.setColoringBookData(new ColoringPage("Page", "animals/page1.png", null, ColoringPage.MODE_COLORING_BOOK));
		database.insert(save);
		Bitmap preview = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
		preview.eraseColor(Color.RED);
		save.setThumbnail(preview);
		assertTrue(database.updatePreviewFileData(save));
		// The thumbnail serves as the preview; reading it back by id must give the same red.
		PainterActivityTest.assertColour(Color.RED, database.getPreviewBitmap(save.getId()).getPixel(5, 5));
	}

	@Test
	public void upgradeRewritesOldRows() {
		versionOne(new String[] { "bg/a.png", "fairies/b.png", "dinos/c.png", "fun_bg/d.png", "/sd/import.png" },
				new int[] { 1, 1, 1, 3, 100 });
		Database database = Database.getDataBase(context);

		// Folder prefixes are dropped, the fun_bg file is expected as .jpg, and the absolute path
		// with mode 100 stays as it is.
		String[] expected = { "a.png", "b.png", "c.png", "d.jpg", "/sd/import.png" };
		for (int id = 1; id <= expected.length; id++) {
			ColoringPage page = database.fetchFileDataForDrawing(id).getColoringBookData();
			assertEquals(expected[id - 1], page.getImageFile());
			// Every upgraded row is expected to carry the same alignment and top padding.
			assertEquals(17, page.getAlignment());
			assertEquals(160, page.getPaddingTop());
		}
		// Old mode 3 is expected to map to fun backgrounds and mode 100 to import.
		assertEquals(ColoringPage.MODE_COLORING_FUN_BACKGROUNDS, database.fetchFileDataForDrawing(4).getColoringBookData().getMode());
		assertEquals(ColoringPage.MODE_COLORING_IMPORT, database.fetchFileDataForDrawing(5).getColoringBookData().getMode());
	}
}
