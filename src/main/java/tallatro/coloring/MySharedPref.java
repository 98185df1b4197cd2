/*
 * Persists the coloring app's settings and flags in one private SharedPreferences file named
 * "Coloring", and holds string constants used elsewhere in the app. Every setter writes through
 * the single editor created in the constructor and commits at once, so the value is on disk before
 * the setter returns. Every getter reads the same file and supplies its own default when the key
 * was never written. Page enablement and book downloads are keyed by ids the caller passes in,
 * stored alongside the fixed keys.
 */
package tallatro.coloring;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import tallatro.coloring.dao.CollectionsData;
import tallatro.coloring.dto.ColoringBook;
import tallatro.coloring.dto.ColoringPage;

public class MySharedPref {
	private SharedPreferences mSharedPreferences;
	/**
	 * One editor serves every setter; because each put is followed at once by its own commit, no
	 * pending edit is left over for another setter's commit.
	 */
	private SharedPreferences.Editor mEditor;

    private static final String SETTINGS_AUTOSAVE = "settings_autosave";
    private static final String SETTINGS_ERASE = "settings_erase";
    private static final String SETTINGS_VOICE = "settings_voice";
    private static final String SETTINGS_COLOR = "settings_color";
    private static final String DB_INITIALIZED = "db_initialized";
    private static final String BILLING_ENABLED = "billling_enabled";
    private static final String LAST_SELECTED_PENCIL = "last_selected_pencil";
    private static final String LAST_STROKE_WIDTH = "last_stroke_width";
    private static final String SHOW_ZOOM_HINT = "show_zoom_hint";
    private static final String STORE_ASSETS_DOWNLOADED = "store_assets_downloaded";
    private static final String EVERTHING_ENABLED = "everything";
    public static final String selectedColoringItem = "selectedColoringItem";
    public final static int FILE_IN_FOLDER = 1;
    public final static int FILE_IN_DEFAULT_FOLDER = 2;
    public static final String ASSETS_FOLDER = "assets";
	public final static String COLORING_PAGE_EMPTY_FILE = "drawable/empty_page.png";
	
	public MySharedPref(Context ctx) {
		// All instances open the same named file, so a value committed through one instance is
		// seen by every other.
		mSharedPreferences = ctx.getSharedPreferences("Coloring", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
	}

	public boolean isSettingsColorOn() {
		return mSharedPreferences.getBoolean(SETTINGS_COLOR, false);
	}    
	
	public void setSettingsColor(boolean val) {
		mEditor.putBoolean(SETTINGS_COLOR, val);
		// commit writes synchronously and returns whether it succeeded; that result is not checked
		// here or in any other setter.
		mEditor.commit();
	}    

    public boolean isSettingsEraseOn() {
		return mSharedPreferences.getBoolean(SETTINGS_ERASE, false);
	}

    public void setSettingsErase(boolean val) {
		mEditor.putBoolean(SETTINGS_ERASE, val);
		mEditor.commit();
	}

    /**
     * Voice defaults to on, while color and erase default to off, until a setter stores a value.
     */
    public boolean isSettingsVoiceOn() {
		return mSharedPreferences.getBoolean(SETTINGS_VOICE, true);
	}    
        
	public void setSettingsVoice(boolean val) {
		mEditor.putBoolean(SETTINGS_VOICE, val);
		mEditor.commit();
	}    

    public boolean isSettingsAutoSaveOn() {
		return mSharedPreferences.getBoolean(SETTINGS_AUTOSAVE, true);
	}        
    
	public void setSettingsAutoSave(boolean val) {
		mEditor.putBoolean(SETTINGS_AUTOSAVE, val);
		mEditor.commit();
	}
	
	/**
	 * The raw id is the key, stored in the same file as the fixed settings; a page that was never
	 * written reads as false.
	 */
	public boolean isColoringPageEnabled(String id) {
		return mSharedPreferences.getBoolean(id, false);
	}

	public void setColoringPageEnabled(String id, boolean value) {
		mEditor.putBoolean(id, value);
		mEditor.commit();
	}

    public boolean getBillingDbInitialized() {

        boolean db_initialized = mSharedPreferences.getBoolean(DB_INITIALIZED, false);
        return db_initialized;
    }

    public void setBillingDbInitialized(boolean initialized) {
        mEditor.putBoolean(DB_INITIALIZED, initialized);
        mEditor.commit();
    }

    public boolean isBillingEnabled() {

        // Billing reads as enabled until setBillingEnabled(false) has been stored.
        boolean booleanBilling = mSharedPreferences.getBoolean(BILLING_ENABLED, true);
        return booleanBilling;
    }

    public void setBillingEnabled(boolean enabled) {
        mEditor.putBoolean(BILLING_ENABLED, enabled);
        mEditor.commit();
    }

    public void setLastSelectedPencil(int index) {
        mEditor.putInt(LAST_SELECTED_PENCIL, index);
        mEditor.commit();
    }
    public int getLastSelectedPencil() {
        // Pencil index 10 is returned until an index has been saved.
        return mSharedPreferences.getInt(LAST_SELECTED_PENCIL, 10);
    }

    public void setLastStrokeWidth(float width) {
        mEditor.putFloat(LAST_STROKE_WIDTH, width);
        mEditor.commit();
    }
    public int getLastStrokeWidth() {
        // The width is stored as a float but returned truncated to an int, so a saved 12.7 comes
        // back as 12; the default is 40.
        return (int) mSharedPreferences.getFloat(LAST_STROKE_WIDTH, 40);
    }

    public void setShowZoomHint(boolean value) {
        mEditor.putBoolean(SHOW_ZOOM_HINT, value);
        mEditor.commit();
    }
    public boolean isShowZoomHint() {
        return mSharedPreferences.getBoolean(SHOW_ZOOM_HINT, true);
    }

    public void setStoreAssetsDownloaded(boolean value) {
        mEditor.putBoolean(STORE_ASSETS_DOWNLOADED, value);
        mEditor.commit();
    }
    public boolean isStoreAssetsDownloaded() {
        // Unlike the per-book download flag, this one reads true when it was never written.
        return mSharedPreferences.getBoolean(STORE_ASSETS_DOWNLOADED, true);
    }

    public boolean isColoringBookDownloaded(String id) {
        // The key is "downloaded" followed by the id, so id "7" is stored under "downloaded7",
        // apart from that id's page-enabled key.
        return mSharedPreferences.getBoolean("downloaded" + id, false);
    }

    public void setColoringBookDownloaded(String id, boolean value) {
        mEditor.putBoolean("downloaded" + id, value);
        mEditor.commit();
    }

    public boolean isLicenseValid() {
        // VALID_LICENSE is declared further down but, as a compile-time constant, can be used
        // here; the license reads as valid until false is stored.
        return mSharedPreferences.getBoolean(VALID_LICENSE, true);
    }

    public void setLicenceValid(boolean value) {
        mEditor.putBoolean(VALID_LICENSE, value);
        mEditor.commit();
    }

    public void setEverythingEnabled(Context ctx) {
        CollectionsData data = new CollectionsData(ctx);
        List<ColoringBook> books = new ArrayList<ColoringBook>();
        for (ColoringBook cb : books) {
            List<ColoringPage> pages = new ArrayList<ColoringPage>();

            pages = data.getColoringPages(cb);
            for (ColoringPage cp : pages)
                cp.setEnabled(true);
        }
        // Stores the flag that isEverythingEnabled reads; that flag is false until this method
        // runs.
        mEditor.putBoolean(EVERTHING_ENABLED, true);
        mEditor.commit();
    }
    public boolean isEverythingEnabled() {
        return mSharedPreferences.getBoolean(EVERTHING_ENABLED, false);
    }

    //store constants
    public static final String WOW_CODES_URL = "http://license-check.example/validate";
    public static final String APP_CODE = "YOUR_APP_CODE";
    public static final String RESULT_CODE_NOT_FOUND = "5001";
    public static final String RESULT_CODE_EXPIRED = "5002";
    public static final String RESULT_CODE_NOT_APP = "5003";
    public static final String RESULT_CODE_CODE_MISSING = "5004";
    public static final String RESULT_CODE_APP_MISSING = "5005";
    public static final String RESULT_UNKNOWN_HOST = "5006";
    public static final String RESULT_CODE_OK = "Codigo ok";
    public static final String RESULT_CODE_NOK = "Codigo nok";
    public static final String RESULT_CODE_EMPTY = "Codigo vacio";
    public static final String VALID_LICENSE = "valid_license";

    public static final String STORE_ROOT_URL = "http://catalog.example/store/";
    /**
     * Built at class initialisation from STORE_ROOT_URL, so changing the root also moves the packs
     * path.
     */
    public static final String STORE_PACKS_URL = STORE_ROOT_URL + "packs/";
    /**
     * Utils.getABCColoringBooksFileName picks between these two names according to the default
     * locale's language.
     */
    public static final String ABC_SPANISH_FILE_NAME = "abc_spanish_books.xml";
    public static final String ABC_ENGLISH_FILE_NAME = "abc_english_books.xml";

}
