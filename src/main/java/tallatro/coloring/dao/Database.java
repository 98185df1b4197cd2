/*
 * Stores a coloring app's saved paintings and installed coloring books in a local SQLite database
 * and gives the rest of the app one shared instance through getDataBase. The constructor opens a
 * writable handle, which makes the helper run onCreate for a new file or onUpgrade for an older
 * version before any query runs. Every read and write then goes through that one handle,
 * mSQLiteDatabase. A painting row holds page settings built by getContentValues plus three bitmap
 * blobs (preview, brush layer, sticker layer). These are written and cleared separately and
 * decoded one column at a time through Utils.
 */
package tallatro.coloring.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.Utils;
import tallatro.coloring.dto.ColoringBook;
import tallatro.coloring.dto.ColoringPage;
import tallatro.coloring.dto.SaveData;

public class Database extends SQLiteOpenHelper{
    private final String TAG = "Database";

    /**
     * Process-wide instance handed out by getDataBase; closeDatabase resets it to null, so the
     * next getDataBase call builds a fresh one.
     */
    private static Database msDatabase;

    //File table
    private static final String FILE_TABLE = "FileTable";
    private static final String FILE_COLUMN_ID = "_id";
    private static final String FILE_COLUMN_TITLE = "title";
    private static final String FILE_COLUMN_PREVIEW = "preview";
    private static final String FILE_COLUMN_BRUSH_CANVAS = "brush_canvas";
    private static final String FILE_COLUMN_STICKER_CANVAS = "sticker_canvas";
    private static final String FILE_COLUMN_COLORINGBOOK_TITLE = "cb_title";
    private static final String FILE_COLUMN_COLORINGBOOK_IMAGE_FILE = "cb_imageFile";
    private static final String FILE_COLUMN_COLORINGBOOK_AUDIO_FILE = "cb_audioFile";
    private static final String FILE_COLUMN_COLORINGBOOK_ICON_FILE = "cb_iconFile";
    private static final String FILE_COLUMN_COLORINGBOOK_MODE = "cb_mode";
    private static final String FILE_COLUMN_COLORINGBOOK_COLOR = "cb_color";
    private static final String FILE_COLUMN_ROTATION = "rotation";
    private static final String FILE_COLUMN_BG_ALIGNMENT = "bg_align";
    private static final String FILE_COLUMN_PADDING_TOP = "bg_padding_top";

    /**
     * Fresh installs get bg_align and bg_padding_top straight from this statement; older databases
     * gain them only through the ALTER statements in onUpgrade.
     */
    private final String FILE_CREATE_TABLE = "create table " + FILE_TABLE + "(" + FILE_COLUMN_ID
            + " integer primary key autoincrement, " + FILE_COLUMN_TITLE + " varchar(100),"
            + FILE_COLUMN_PREVIEW + " blob," + FILE_COLUMN_BRUSH_CANVAS + " blob," + FILE_COLUMN_STICKER_CANVAS + " blob,"
            + FILE_COLUMN_COLORINGBOOK_TITLE + " varchar(100)," + FILE_COLUMN_COLORINGBOOK_IMAGE_FILE + " varchar(100),"
            + FILE_COLUMN_COLORINGBOOK_AUDIO_FILE + " varchar(100)," + FILE_COLUMN_COLORINGBOOK_ICON_FILE + " varchar(100),"
            + FILE_COLUMN_COLORINGBOOK_COLOR + " int," + FILE_COLUMN_COLORINGBOOK_MODE + " int,"
            + FILE_COLUMN_BG_ALIGNMENT + " int," + FILE_COLUMN_PADDING_TOP + " int," + FILE_COLUMN_ROTATION + " long" + ");";

    //Coloring books table
    private static final String COLORING_BOOK_TABLE = "ColoringBook";
    private static final String COLORING_BOOK_ITEM_ID = "item_id";
    private static final String COLORING_BOOK_ENABLED = "item_enabled";
    private static final String COLORING_BOOK_INFO = "xmlInfoPath";
    private static final String COLORING_BOOK_FOLDER = "folder";
    private static final String COLORING_BOOK_STICKERS_INFO = "stickersInfoPath";
    private static final String COLORING_BOOK_FROM_STORE = "fromStore";
    private static final String COLORING_BOOK_ICON_INDEX = "icon";

    private final String COLORING_BOOKS_CREATE_TABLE = "CREATE TABLE " + COLORING_BOOK_TABLE
            + " (" + COLORING_BOOK_ITEM_ID + " varchar(100) primary key, "
            + COLORING_BOOK_ENABLED + " boolean,  "
            + COLORING_BOOK_INFO + " varchar(100),  "
            + COLORING_BOOK_FOLDER + " varchar(100),  "
            + COLORING_BOOK_STICKERS_INFO + " varchar(100),  "
            + COLORING_BOOK_FROM_STORE + " boolean,  "
            + COLORING_BOOK_ICON_INDEX + " varchar(100));";


    /**
     * Run only from onUpgrade: running them against a table made by FILE_CREATE_TABLE would fail,
     * because the columns already exist.
     */
    private final String ALTER_TABLE_ALIGN = "ALTER TABLE " + FILE_TABLE + " ADD COLUMN " + FILE_COLUMN_BG_ALIGNMENT + " int";
    private final String ALTER_TABLE_PADDING_TOP = "ALTER TABLE " + FILE_TABLE + " ADD COLUMN " + FILE_COLUMN_PADDING_TOP + " int";


    /**
     * These statements spell out table and column names as literals rather than using the
     * constants above, so renaming a constant does not change them.
     */
    private final String UPDATE_FREE_COLORING_BOOKS = "UPDATE FileTable SET cb_imageFile = REPLACE(cb_imageFile, 'bg/', '') WHERE cb_imageFile LIKE 'bg/%';";
    private final String UPDATE_FREE_COLORING_FAIRIES = "UPDATE FileTable SET cb_imageFile = REPLACE(cb_imageFile, 'fairies/', '') WHERE cb_imageFile LIKE 'fairies/%';";
    private final String UPDATE_FREE_COLORING_DINOS = "UPDATE FileTable SET cb_imageFile = REPLACE(cb_imageFile, 'dinos/', '') WHERE cb_imageFile LIKE 'dinos/%';";
    private final String UPDATE_FUN_BACKGROUNDS = "UPDATE FileTable SET cb_imageFile = REPLACE(cb_imageFile, 'fun_bg/', '') WHERE cb_imageFile LIKE 'fun_bg%';";
    private final String UPDATE_FUN_BACKGROUNDS_EXTENSION = "UPDATE FileTable SET cb_imageFile = REPLACE(cb_imageFile, '.png', '.jpg') WHERE cb_imageFile LIKE 'fun_bg%';";
    private final String UPDATE_IMPORT_MODE = "UPDATE FileTable SET cb_mode = 2 WHERE cb_mode = 100;";
    private final String UPDATE_COLORING_BOOKS_ALIGNMENT = "UPDATE FileTable SET bg_align = 17";
    private final String UPDATE_COLORING_BOOKS_PADDING = "UPDATE FileTable SET bg_padding_top = 160";

    /**
     * When true right after construction, getDataBase discards the new instance and opens another
     * one.
     */
    public boolean mIsUpgraded = false;

    /**
     * Writable handle shared by every query method; set by the constructor and also assigned in
     * onCreate, which runs during that same getWritableDatabase call.
     */
    private SQLiteDatabase mSQLiteDatabase;

    /**
     * Lazily creates the singleton. It is not synchronized, so two threads calling it at the same
     * moment could each build an instance.
     */
    public static Database getDataBase(Context context) {
        if (msDatabase != null) {
            return msDatabase;
        }

        // Building the instance opens the database, so any onCreate or onUpgrade work is done by
        // the time this assignment completes.
        msDatabase = new Database(context);
        if (msDatabase.mIsUpgraded) {
            Log.d("Database", "Upgraded happened. Reopen database");
            msDatabase.mIsUpgraded = false;
            // Closing resets msDatabase to null, and the next line replaces it with a newly opened
            // instance.
            closeDatabase();
            msDatabase = new Database(context);
        }

        return msDatabase;
    }

    public static void closeDatabase() {
        if (msDatabase != null) {
            msDatabase.close();
            msDatabase = null;
        }
    }

    public Database(Context context)
    {
        // Both the file name and the schema version come from string resources. The version string
        // goes through Integer.parseInt, so a non-numeric value throws NumberFormatException here.
        super(context, context.getResources().getString(R.string.database_name), null, Integer.parseInt(context.getResources().getString(R.string.database_version)));
        // Opening eagerly here means a missing or outdated schema is created or upgraded inside
        // the constructor rather than on the first query.
        mSQLiteDatabase = this.getWritableDatabase();
    }

    public void onCreate(SQLiteDatabase db) {

        mSQLiteDatabase = db;

        // Both tables are created in one try block, so a failure is printed and swallowed. If the
        // first statement throws, the second is skipped.
        try{
            db.execSQL(FILE_CREATE_TABLE);
            db.execSQL(COLORING_BOOKS_CREATE_TABLE);
        }
        catch(Exception e){e.printStackTrace();}
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the 1 to 2 step is handled; any other pair of versions leaves the schema unchanged.
        if (oldVersion == 1 && newVersion == 2) {

            db.execSQL(COLORING_BOOKS_CREATE_TABLE);
            // Columns must be added before the two UPDATE statements below assign their defaults,
            // or those statements would reference missing columns.
            db.execSQL(ALTER_TABLE_ALIGN);
            db.execSQL(ALTER_TABLE_PADDING_TOP);
            db.execSQL(UPDATE_COLORING_BOOKS_ALIGNMENT);
            db.execSQL(UPDATE_COLORING_BOOKS_PADDING);
            db.execSQL(UPDATE_FREE_COLORING_BOOKS);
            db.execSQL(UPDATE_FREE_COLORING_FAIRIES);
            db.execSQL(UPDATE_FREE_COLORING_DINOS);
            // Must run before UPDATE_FUN_BACKGROUNDS. It matches rows by the 'fun_bg' prefix,
            // which that statement strips. Example: fun_bg/park.png becomes fun_bg/park.jpg here,
            // then park.jpg on the next line; in the reverse order the extension would stay .png.
            db.execSQL(UPDATE_FUN_BACKGROUNDS_EXTENSION);
            db.execSQL(UPDATE_FUN_BACKGROUNDS);
            // Rewrites rows stored with mode 100 to mode 2.
            db.execSQL(UPDATE_IMPORT_MODE);

        }
    }

    /*
    Transform SaveData object to ContentValues object
     */
    private ContentValues getContentValues (SaveData saveData) {
        // Only page settings are put here; blob columns are added or nulled by the methods that
        // need them.
        ContentValues cv = new ContentValues();
        ColoringPage coloringPage = saveData.getColoringBookData();

        String imageFile;
        // The book's folder is concatenated directly, with no separator added. For example, folder
        // "animals/" and image "cat.png" are stored as "animals/cat.png", and that combined path
        // is what fetchFileDataForDrawing reads back.
        if (coloringPage.getColoringBook() != null) {
            imageFile = coloringPage.getColoringBook().getFolder() + coloringPage.getImageFile();
        }
        else {
            imageFile = coloringPage.getImageFile();
        }

        // Only these five columns are written. The file title, audio file, alignment, padding and
        // the three bitmap blobs are left NULL on insert and unchanged on update; only
        // updatePreviewFileData adds the preview blob.
        cv.put (FILE_COLUMN_COLORINGBOOK_TITLE, coloringPage.getTitle());
        cv.put (FILE_COLUMN_COLORINGBOOK_IMAGE_FILE, imageFile);
        cv.put (FILE_COLUMN_COLORINGBOOK_COLOR, coloringPage.getColor());
        cv.put (FILE_COLUMN_COLORINGBOOK_MODE, coloringPage.getMode());
        cv.put (FILE_COLUMN_ROTATION, coloringPage.getRotation());

        return cv;
    }

    /*
    Transform ColoringBook object to ContentValues object
     */
    private ContentValues getContentValues (ColoringBook book) {
        // The enabled and fromStore columns are never put, so they are NULL on every row inserted
        // through insert(ColoringBook).
        ContentValues cv = new ContentValues();

        cv.put (COLORING_BOOK_ITEM_ID, book.getId());
        cv.put (COLORING_BOOK_FOLDER, book.getFolder());
        cv.put (COLORING_BOOK_ICON_INDEX, book.getIconIndex());
        cv.put (COLORING_BOOK_INFO, book.getInfoPath());
        cv.put (COLORING_BOOK_STICKERS_INFO, book.getStickersInfoPath());

        return cv;
    }

    /**
     * Insert file data to db.
     *
     * @param file
     * @return inserted row id, -1 on failure.
     */
    public  int insert(SaveData file) {
        ContentValues cv = null;
        int index = -1;

        try{
            cv = getContentValues(file);
            // SQLiteDatabase.insert returns a long row id or -1. The value is cast to int, and a
            // non-negative result is also written back into the SaveData so later update and clear
            // calls can target the row.
            index = (int)mSQLiteDatabase.insert(FILE_TABLE, null, cv);
            if(index >= 0){
                file.setId(index);
                return index;
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Insert coloring book data to db.
     *
     * @param book coloring book
     */
    public void insert(ColoringBook book) {
        ContentValues cv = null;

        try{
            cv = getContentValues(book);
            // item_id is the primary key, so inserting an id that already exists fails and the
            // failure is ignored; callers can check exists first.
            mSQLiteDatabase.insert(COLORING_BOOK_TABLE, null, cv);

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Check if coloring book is in db by it's id
     *
     * @param book coloring book
     */
    public boolean exists (ColoringBook book) {
        String query = "SELECT * FROM " + COLORING_BOOK_TABLE + " WHERE " + COLORING_BOOK_ITEM_ID + " = ?";
        // The id is bound as a query argument rather than concatenated, and moveToFirst is true as
        // soon as one matching row exists.
        Cursor cursor = mSQLiteDatabase.rawQuery(query, new String[]{String.valueOf(book.getId())});
        boolean result = cursor.moveToFirst();
        cursor.close();

        return result;
    }

    /**
     * Delete file data from db
     *
     * @param saveData
     */
    public void deleteFileData(SaveData saveData) {
        // The numeric id is concatenated into the WHERE clause. Deleting an id that has no row
        // changes nothing and reports nothing.
        String strWhere = FILE_COLUMN_ID + "=" + saveData.getId();
        mSQLiteDatabase.delete(FILE_TABLE, strWhere, null);
    }

    /**
     * Clear the preview of a saved file
     *
     * @param id - file id
     */
    public boolean clearPreviewData(int id){
        try{
            String strWhere = FILE_COLUMN_ID + "=" + id;
            ContentValues cv = new ContentValues();
            // Only the preview blob is set to NULL; the row stays. Once cleared, the row no longer
            // appears in getSavedDataWithBitmaps, which filters on a non-null preview.
            cv.putNull(FILE_COLUMN_PREVIEW);
            int row = mSQLiteDatabase.update(FILE_TABLE, cv, strWhere, null);
            // update returns the number of matched rows, so false means either no row has this id
            // or the update threw.
            if(row > 0){
                return true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Delete all stickers content, sticker layer disappears
     *
     * @param id - file id
     */
    public boolean clearStickerLayer(int id){
        try{
            String strWhere = FILE_COLUMN_ID + "=" + id;
            ContentValues cv = new ContentValues();
            // Other columns, including the brush layer and preview, are left as they were.
            cv.putNull(FILE_COLUMN_STICKER_CANVAS);
            int row = mSQLiteDatabase.update(FILE_TABLE, cv, strWhere, null);
            if(row > 0){
                return true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Delete all brush layer content
     *
     * @param id - file id
     */
    public boolean clearBrushLayer(int id){
        try{
            String strWhere = FILE_COLUMN_ID + "=" + id;
            ContentValues cv = new ContentValues();
            // Only the brush blob is nulled; fetchBrushCanvas then passes that NULL column to
            // Utils.getBlobToBitmap.
            cv.putNull(FILE_COLUMN_BRUSH_CANVAS);
            int row = mSQLiteDatabase.update(FILE_TABLE, cv, strWhere, null);
            if(row > 0){
                return true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Update file data.
     *
     * @param saveData
     */
    public  boolean updateFileData(SaveData saveData)
    {
        try
        {
            String strWhere = FILE_COLUMN_ID + "=" + saveData.getId();
            // Rewrites only the five page columns from getContentValues; the title and all blobs
            // keep their stored values.
            int row = mSQLiteDatabase.update(FILE_TABLE, getContentValues(saveData), strWhere, null);

            if(row > 0) return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Update preview file data of saved file: the page columns and the preview blob, made from
     * the thumbnail.
     *
     * @param saveData
     */
    public  boolean updatePreviewFileData(SaveData saveData)
    {
        try
        {
            String strWhere = FILE_COLUMN_ID + "=" + saveData.getId();
            ContentValues cv = getContentValues(saveData);
            // The thumbnail is encoded by Utils.getBlobFromBitmap and saved in the same update as
            // the page columns, so both change together or not at all.
            cv.put(FILE_COLUMN_PREVIEW, Utils.getBlobFromBitmap(saveData.getThumbnail()));
            int row = mSQLiteDatabase.update(FILE_TABLE, cv, strWhere, null);
            if(row > 0) return true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Get data needed to open a saved file for drawing
     *
     * @param id - file id
     * @return SaveData, null if not found
     */
    public SaveData fetchFileDataForDrawing (int id) {
        SaveData saveData = null;
        // A null projection reads every column, but only the text and number fields are copied
        // below; the bitmap layers are loaded separately by the fetch*Canvas and getPreviewBitmap
        // methods.
        Cursor cursor = mSQLiteDatabase.query(FILE_TABLE, null, FILE_COLUMN_ID + "=" + id, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            saveData = new SaveData();
            saveData.setId(cursor.getInt(cursor.getColumnIndex(FILE_COLUMN_ID)));
            saveData.setTitle(cursor.getString(cursor.getColumnIndex(FILE_COLUMN_TITLE)));
            // A fresh ColoringPage is filled only from stored columns; the image file read back is
            // the folder-prefixed path written by getContentValues.
            saveData.setColoringBookData(new ColoringPage());
            saveData.getColoringBookData().setTitle(cursor.getString(cursor.getColumnIndex(FILE_COLUMN_COLORINGBOOK_TITLE)));
            saveData.getColoringBookData().setImageFile(cursor.getString(cursor.getColumnIndex(FILE_COLUMN_COLORINGBOOK_IMAGE_FILE)));
            saveData.getColoringBookData().setAudioFile(cursor.getString(cursor.getColumnIndex(FILE_COLUMN_COLORINGBOOK_AUDIO_FILE)));
            saveData.getColoringBookData().setColor(cursor.getInt(cursor.getColumnIndex(FILE_COLUMN_COLORINGBOOK_COLOR)));
            saveData.getColoringBookData().setMode(cursor.getInt(cursor.getColumnIndex(FILE_COLUMN_COLORINGBOOK_MODE)));
            saveData.getColoringBookData().setRotation(cursor.getLong(cursor.getColumnIndex(FILE_COLUMN_ROTATION)));
            saveData.getColoringBookData().setAlignment(cursor.getInt(cursor.getColumnIndex(FILE_COLUMN_BG_ALIGNMENT)));
            saveData.getColoringBookData().setPaddingTop(cursor.getInt(cursor.getColumnIndex(FILE_COLUMN_PADDING_TOP)));
        }
        else{
            Log.d(TAG, "fetchFileDataForDrawing not found");
        }
        cursor.close();
        return saveData;
    }

    /**
     * Get bitmap from db that contains user's brush content
     *
     * @param id - file id
     * @return Bitmap brush layer canvas data
     */
    public Bitmap fetchBrushCanvas (int id) {
        Bitmap bmBrushCanvas = null;
        // Selecting every column also loads the preview and sticker blobs, yet only the brush
        // column is decoded. With no matching row, null is returned.
        Cursor cursor = mSQLiteDatabase.query(FILE_TABLE, null, FILE_COLUMN_ID + "=" + id, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            bmBrushCanvas = Utils.getBlobToBitmap(cursor, FILE_COLUMN_BRUSH_CANVAS);

        }
        cursor.close();
        return bmBrushCanvas;
    }

    /**
     * Get bitmap from db that contains all user's stickers and placement
     *
     * @param id - file id
     * @return Bitmap sticker layer canvas data
     */
    public Bitmap fetchStickerCanvas (int id) {
        Bitmap bmStickerCanvas = null;
        Cursor cursor = mSQLiteDatabase.query(FILE_TABLE, null, FILE_COLUMN_ID + "=" + id, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Decodes only the sticker blob; a row with no match leaves the result null.
            bmStickerCanvas = Utils.getBlobToBitmap(cursor, FILE_COLUMN_STICKER_CANVAS);
        }
        cursor.close();
        return bmStickerCanvas;
    }

    /**
     * Get max saved file id, to get higher id which is the latest saved.
     *
     * @return max id of file row
     */
    public int getMaxId()
    {
        // The aggregate always yields exactly one row, so the loop below reads a single value;
        // nIndex starts at 0 and is returned unchanged if the cursor has no row.
        String strGetMaxQuery = "SELECT MAX(" + FILE_COLUMN_ID + ") AS max_id FROM " + FILE_TABLE;
        Cursor c = mSQLiteDatabase.rawQuery(strGetMaxQuery,null);
        int nIndex = 0;
        if (c.moveToFirst())
        {
            do
            {
                nIndex = c.getInt(0);
            }
            while (c.moveToNext());
        }
        c.close();
        return nIndex;
    }

    /**
     * Get stored paintings count
     *
     * @return count
     */
    public int getStoredPaintingCount() {
        // The WHERE clause tests the id value itself, so only rows whose _id is non-zero and
        // non-null are counted.
        String countQuery = "SELECT COUNT(1) FROM " + FILE_TABLE + " WHERE " + FILE_COLUMN_ID;
        SQLiteStatement s = mSQLiteDatabase.compileStatement(countQuery);
        int count = (int) s.simpleQueryForLong();
        s.close();
        return count;
    }

    /*
    Fetch saved files without bitmaps for previews list
     */
    public List<SaveData> FetchFileDataForPreview(int startIndex, int totalPreviews) {
        Log.d(TAG, "FetchFileDataForPreview");
        List<SaveData> savedData = new LinkedList<SaveData>();

        try{
            SaveData saveData = null;
            // Newest first, by descending id, and only id and title are read, so paging stays
            // light; the preview bitmaps are fetched one at a time with getPreviewBitmap.
            String query = "SELECT " + FILE_COLUMN_ID + ", " + FILE_COLUMN_TITLE + " FROM " + FILE_TABLE + " ORDER BY " + FILE_COLUMN_ID + " DESC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, null);

            // Works out how many rows the page can hold. Example: 25 rows, startIndex 20 and
            // totalPreviews 10 give paintsLeft 5 and maxPaintings 5. If startIndex is at or past
            // the row count, moveToPosition fails and the list comes back empty.
            int paintsLeft = cursor.getCount() - startIndex;
            int maxPaintings = paintsLeft < totalPreviews ? paintsLeft : totalPreviews;

            if (cursor != null && cursor.moveToPosition(startIndex)) {
                for (int i = 0; i < maxPaintings; i++) {
                    saveData = new SaveData();
                    int id = cursor.getInt(cursor.getColumnIndex(FILE_COLUMN_ID));
                    String title = cursor.getString(cursor.getColumnIndex(FILE_COLUMN_TITLE));
                    saveData.setId(id);
                    saveData.setTitle(title);
                    savedData.add(saveData);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "FetchFileDataForPreview failed : " + e.getMessage());

        }

        return savedData;
    }

    /**
     * Get ids of all saved files that have a preview
     */
    public List<SaveData> getSavedDataWithBitmaps() {
        List<SaveData> savedData = new LinkedList<SaveData>();

        try{
            SaveData saveData = null;
            // Rows whose preview was never written, or was cleared by clearPreviewData, are
            // excluded. Only ids are filled in, newest first.
            String query = "SELECT " + FILE_COLUMN_ID + " FROM " + FILE_TABLE + " WHERE " + FILE_COLUMN_PREVIEW + " IS NOT NULL ORDER BY " + FILE_COLUMN_ID + " DESC";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    saveData = new SaveData();
                    int id = cursor.getInt(cursor.getColumnIndex(FILE_COLUMN_ID));
                    saveData.setId(id);
                    savedData.add(saveData);
                } while (cursor.moveToNext());
            }
            cursor.close();

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return savedData;
    }

    /**
     * Get preview bitmap for list of saved files
     * */
    public Bitmap getPreviewBitmap(int id) {
        Bitmap bmPreview = null;
        String query = "SELECT " + FILE_COLUMN_PREVIEW + " FROM " + FILE_TABLE + " WHERE " + FILE_COLUMN_ID + " = " + id;
        Cursor cursor = mSQLiteDatabase.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(FILE_COLUMN_PREVIEW);
            // The NULL check means a row without a preview returns null without calling
            // Utils.getBlobToBitmap.
            if (!cursor.isNull(index)) {
                bmPreview = Utils.getBlobToBitmap(cursor, FILE_COLUMN_PREVIEW);
            }
        }

        cursor.close();
        return bmPreview;
    }

    /**
     * Get only latest SaveData
     *
     * @return SaveData, null if not found
     */
    public SaveData fetchLatestFileData() {
        SaveData saveData = null;

        try
        {
            // LIMIT 1 on descending id picks the highest id, which with autoincrement is the row
            // inserted most recently. Only id and title are set; an empty table, or an exception,
            // returns null.
            String query = "SELECT " + FILE_COLUMN_ID + ", " + FILE_COLUMN_TITLE + " FROM " + FILE_TABLE + " ORDER BY " + FILE_COLUMN_ID + " DESC LIMIT 1";
            Cursor cursor = mSQLiteDatabase.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                saveData = new SaveData();
                saveData.setId(cursor.getInt(cursor.getColumnIndex(FILE_COLUMN_ID)));
                saveData.setTitle(cursor.getString(cursor.getColumnIndex(FILE_COLUMN_TITLE)));
            }

            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return saveData;
    }

    /**
     * Fetch coloring books table and return all items.
     *
     * @return List of all saved coloring books in db
     */
    public List<ColoringBook> fetchColoringBooks() {
        List<ColoringBook> bookList = new LinkedList<ColoringBook>();

        try
        {
            // The enabled and fromStore columns are not read back, so the returned books carry
            // only id, folder, icon index and the two info paths.
            String query = "SELECT * " + " FROM " + COLORING_BOOK_TABLE ;
            Cursor cursor = mSQLiteDatabase.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex(COLORING_BOOK_ITEM_ID));
                    String folder = cursor.getString(cursor.getColumnIndex(COLORING_BOOK_FOLDER));
                    String iconIndex = cursor.getString(cursor.getColumnIndex(COLORING_BOOK_ICON_INDEX));
                    String infoPath = cursor.getString(cursor.getColumnIndex(COLORING_BOOK_INFO));
                    String stickersInfoPath = cursor.getString(cursor.getColumnIndex(COLORING_BOOK_STICKERS_INFO));

                    ColoringBook coloringBook = new ColoringBook();
                    coloringBook.setId(id);
                    coloringBook.setFolder(folder);
                    coloringBook.setIconIndex(iconIndex);
                    coloringBook.setInfoPath(infoPath);
                    coloringBook.setStickersInfoPath(stickersInfoPath);

                    bookList.add(coloringBook);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return bookList;
    }

    /**
     *  Get all ids from table.
     */
    public int[] getIdsSavedFiles() {
        int[] ids = null;
        String columns[] = {FILE_COLUMN_ID};
        // With no ORDER BY, the order of the ids is not defined by this query.
        Cursor cur = mSQLiteDatabase.query(FILE_TABLE, columns, null, null, null, null, null);
        // An empty table returns null, not a zero-length array, so callers must check for null
        // before reading the length.
        if(cur != null && cur.moveToFirst()) {
            ids = new int[cur.getCount()];
            int index = cur.getColumnIndex(FILE_COLUMN_ID);
            int i = 0;
            do{
                ids[i] = cur.getInt(index);
                i++;
            }while(cur.moveToNext());
        }
        cur.close();
        return ids;
    }
}
