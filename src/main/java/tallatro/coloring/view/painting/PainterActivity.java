/*
 * Runs the coloring screen: a PainterView canvas plus a toolbar whose buttons switch the canvas
 * mode and swap which secondary panel is visible. onCreate reads the page and optional saved
 * picture from the intent extras, builds every view in initViews, then loads the colour list for
 * the current stroke tool. Each tool handler follows the same pattern: clear highlights, play the
 * selection sound, set the PainterView mode, toggle panels, and sync the size slider and preview.
 * Locked tools send the user to the unlock screen unless the shared preference enables everything.
 * Leaving by Back or the index button can auto-save on a worker thread, writing a database row and
 * three bitmaps keyed by the save id.
 */
package tallatro.coloring.view.painting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.ActivityManager;
import tallatro.coloring.BaseActivity;
import tallatro.coloring.BitmapManager;
import tallatro.coloring.MySharedPref;
import tallatro.coloring.OpacityChangedListener;
import tallatro.coloring.OpacitySliderView;
import tallatro.coloring.SizePreview;
import tallatro.coloring.SizeSliderView;
import tallatro.coloring.StrokeWidthChangedListener;
import tallatro.coloring.audio.AudioPlayer;
import tallatro.coloring.dao.CollectionsData;
import tallatro.coloring.dao.Database;
import tallatro.coloring.dto.BrushesData;
import tallatro.coloring.dto.ColoringPage;
import tallatro.coloring.dto.SaveData;
import tallatro.coloring.dto.StickersData;
import tallatro.coloring.horizontalListView.HorizontalListView;
import tallatro.coloring.view.index.IndexActivity;

public class PainterActivity extends BaseActivity {

	private BitmapManager mBitmapManager;
	/**
	 * Static, so getColoringPage and the save logic see the values from the latest onCreate.
	 */
	private static ColoringPage mColoringPage;
	/**
	 * Null for a fresh picture; savePaint creates it on first save. Its id decides between
	 * inserting a new row and updating the existing one.
	 */
	private static SaveData msSaveData;
	/**
	 * Static, so the last chosen eraser kind outlives this instance and is reapplied and
	 * re-highlighted each time the eraser tool is opened.
	 */
	private static PainterView.Mode mCurrentEraseMode = PainterView.Mode.EraseAll; 

	// Drawing
	private PainterView mPaintView;
	
	private View mZoomHintContainer;
	private View txtZoomHint;
	private TextView txtViewZoomHint;
	private TextView zoomModeOnTextView;
	/**
	 * Set by the zoom listener, showZoomHint, hideZoomHint and setZoomed. ivZoomOnClick reads it
	 * to decide whether a tap leaves or enters zoom.
	 */
	private boolean isInZoomMode;
	
	private SlidingDrawer sdToolbar;
	private ImageView ivHandle;
	// Bottom bar view
	private OpacitySliderView opacitySlider;
	private SizeSliderView sizeSlider;
	private SizePreview sizePreview;
	private ImageView ivSize; // Size
	private ImageView ivZoom; // Zoom-in & Zoom-out
	private ImageView ivOpacity; // Opacity
	private ImageView ivStickers; // Stickers
	private ImageView ivStrokes; // Strokes
	private ImageView ivEraser;
	private ImageView ivIndex;
	private ImageView ivUndo;
	private ImageView ivRedo;
	private ImageView ivSayAgain;
	
	
	//Rotate	
	private View mRotateContainer; //Rotate buttons
	

	private HorizontalScrollView hsvBottomBar;

	private HorizontalListView lvPencils;
	private HorizontalListView lvStickers;
	private RelativeLayout lockContainerStrokes;
	/**
	 * This overlay and lockContainerStrokes are shown or hidden together in onResume, depending on
	 * whether tools are enabled.
	 */
	private View lockContainerBottomBar;
	
	private ImageView ivSave;
	private View vStickersBar;

	// SecondaryBottomBar View
	private RelativeLayout rlBrushContainer;

	private Handler mHandler = new Handler();
	private MySharedPref mMySharedPref;

	/**
	 * One Drawable instance, reloaded on every onCreate, used as the background of whichever
	 * eraser item is highlighted.
	 */
	private static Drawable HIGHLIGHTED_ITEM;

	// Misc
	private MediaPlayer mAudioPlayer;
	/**
	 * Guards undo and redo so a second request is ignored while one is running.
	 */
	private boolean mIsUndoing;
	private PencilsAdapter pencilsAdapter;
	private StickersAdapter stickersAdapter;
	private BrushesData[] mPencils;
	private List<StickersData> mStickers;
	/**
	 * Kept across loadStickers calls, so reopening the sticker panel reselects the previous
	 * sticker.
	 */
	private int currentStickerIndex;
	/**
	 * Restored from preferences in onCreate and saved on every selection. Position 0 is the
	 * rainbow entry in every stroke list.
	 */
	private int mCurrentPencilIndex;
	private Database mDatabase;

	// Stickers View
	private RelativeLayout rlStickerContainer;
	private View erasersView;
	private View strokesView;
	private ImageView ivEraseEverything;
	private ImageView ivEraseStickers;
	private ImageView ivEraseColor;
	private ImageView ivEraseClearAll;

	/**
	 * Canvas mode saved on entering zoom and restored on leaving it.
	 */
	private PainterView.Mode lastMode = PainterView.Mode.Stroke;

	/**
	 * Stroke tool family (Pencil, Brush, Crayon or Spray). It picks the BrushesData array in
	 * loadPencils and is the mode reapplied after colour or opacity changes.
	 */
	private PainterView.Mode mCurrentMode = PainterView.Mode.Pencil;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys now adjust the music stream, which the narration MediaPlayer uses
		// by default.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		HIGHLIGHTED_ITEM = getResources().getDrawable(R.drawable.item_selected_bg);
		mBitmapManager = new BitmapManager();
		// The intent must carry extras, since getExtras is dereferenced. "page" must be a
		// ColoringPage because initViews reads its mode, while "saveData" may be absent for a new
		// picture.
		Bundle b = getIntent().getExtras();
		mColoringPage = (ColoringPage) b.getSerializable("page");
		msSaveData = (SaveData) b.getSerializable("saveData");
		mDatabase = Database.getDataBase(getApplicationContext());
		mMySharedPref = new MySharedPref(getApplicationContext());

		// Narration plays automatically only when a new page is opened, not when a saved picture
		// is reopened.
		if (msSaveData == null) {
			playColoringBookSound();
		}
		mCurrentPencilIndex = mMySharedPref.getLastSelectedPencil();
		// initViews must come first: loadPencils uses lvPencils, mPaintView, sizeSlider and
		// sizePreview through selectPencilAtPosition.
		initViews();
		loadPencils();
		// Runs after initViews has given the view its coloring page.
		mPaintView.setSavedPicture(msSaveData);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume resets the UI to the pencil colour list. ivStrokesOnClick highlights the
		// strokes button, then ivStrokePencilOnClick sets Pencil mode, hides the picker panel and
		// reloads pencils. A brush, crayon or spray choice made before pausing is therefore
		// replaced by Pencil.
		ivStrokesOnClick();
		ivStrokePencilOnClick();
		// Re-checked on each resume, so an unlock completed in another activity removes the lock
		// overlays when the user returns.
		if (areToolsEnabled() ){
			lockContainerStrokes.setVisibility(View.GONE);
			lockContainerBottomBar.setVisibility(View.GONE);
		}else{
			lockContainerStrokes.setVisibility(View.VISIBLE);
			lockContainerBottomBar.setVisibility(View.VISIBLE);
			
		}
	}
	
	private boolean areToolsEnabled(){
		return mMySharedPref.isEverythingEnabled();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps are recycled before the player is released. The pending start callback is
		// removed so the delayed runnable cannot call start on the released player.
		recycle();
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
			mHandler.removeCallbacks(mAudioPlayerRunnable);
		}
		mPaintView.clearUndoHistory();
		mPaintView.clearHistory();

	}

	@Override
	protected void onPause() {
		// Pauses and rewinds the narration so the next play starts from the beginning. Player
		// exceptions are swallowed so super.onPause always runs.
		try {
			if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
				mAudioPlayer.pause();
				mAudioPlayer.seekTo(0);
			}
		} catch (Exception e) {
		}
		super.onPause();
	}

	private void recycle() {
		// Drawables are unbound from the view tree before the bitmaps behind them are recycled.
		unbindDrawables(findViewById(R.id.rlRoot));
		mBitmapManager.recycleBitmaps();
		mPaintView.removeViewsAndResources();
		recycleStickers();
		recyclePencils();
		System.gc();
	}

	private void recycleStickers() {
		if (mStickers != null) {
			for (StickersData sd : mStickers) {
				Bitmap bitmap = sd.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	private void recyclePencils() {
		if (mPencils != null) {
			for (BrushesData bd : mPencils) {
				// The recycled check avoids recycling twice. Clearing mBitmap makes the next
				// loadPencils decode the image again.
				if (bd.mBitmap != null && !bd.mBitmap.isRecycled()) {
					bd.mBitmap.recycle();
					bd.mBitmap = null;
				}
			}
		}
	}

	/**
	 * Returns the page from the most recent onCreate of any instance, or null before the first
	 * one.
	 */
	public static ColoringPage getColoringPage() {
		return mColoringPage;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Temp files are deleted before the save decision. With auto-save on and unsaved changes,
		// the save runs off the UI thread behind a wait message and then finishes this activity.
		// Otherwise goToIndex starts IndexActivity instead. Both branches return true, so the
		// default Back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mPaintView.deleteTempFiles();
			if (mMySharedPref.isSettingsAutoSaveOn()
					&& mPaintView.needsToSave()) {
				showWait(mActivity.getString(R.string.auto_save_msg));
				Thread t = new Thread() {
					public void run() {
						// false means an existing row is updated rather than duplicated.
						savePaint(false);
						runOnUiThread(new Runnable() {
							public void run() {
								finish();
							}
						});
						hideWait();

					}
				};
				t.start();
				return true;
			} else {
				goToIndex();
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void loadPencils() {		
		// Chooses the colour set for the current stroke tool. Any other mode hits default and
		// leaves mPencils holding the previous array.
		switch (mCurrentMode) {
		case Brush:
			mPencils = BrushesData.msBrushData;
			break;
		case Pencil:
			mPencils = BrushesData.msPencilData;
			break;
		case Crayon:
			mPencils = BrushesData.msCrayonData;
			break;
		case Spray:
			mPencils = BrushesData.msCans;
			break;
		default:
			break;
		}
		// Each pencil image is decoded from assets. An IOException is only logged, so that pencil
		// keeps a null bitmap.
		for (BrushesData pencil : mPencils) {
			try {
				InputStream is = mContext.getAssets().open(pencil.mImagePath);
				pencil.mBitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A fresh adapter is built on every load. The persisted index is then reapplied, and the
		// same index is used for every tool's array, so it must be a valid position in each.
		pencilsAdapter = new PencilsAdapter(this, mPencils);
		lvPencils.setAdapter(pencilsAdapter);
		// Position 0 is the rainbow stroke; selectPencilAtPosition below sets the same mode again
		// along with the colour.
		if(mCurrentPencilIndex == 0){
			mPaintView.setStrokeMode(PainterView.StrokeMode.Rainbow);
		}else {
			mPaintView.setStrokeMode(PainterView.StrokeMode.Uniform);
		}

		selectPencilAtPosition(mCurrentPencilIndex);
		lvPencils.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View parent,
					int position, long id) {
				selectPencilAtPosition(position);
				playSelectionSound();
			}
		});
	}

	/**
	 * Each call reads the sticker list again and decodes every sticker bitmap through a new
	 * BitmapManager, replacing mStickers.
	 */
	private void loadStickers() {
		CollectionsData collectionsData = new CollectionsData(this);
		BitmapManager bm = new BitmapManager();
		mStickers = collectionsData.getStickers();	
		for (StickersData sticker: mStickers) {
			sticker.setBitmap(bm.getSticker(mContext, sticker.getImagePath()));
		}
		stickersAdapter = new StickersAdapter(this, mStickers);
		lvStickers.setAdapter(stickersAdapter);
		lvStickers.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View parent,
					int position, long id) {
				StickersData item = (StickersData) adapter.getItemAtPosition(position);
				// A disabled sticker opens the unlock screen instead of becoming the current
				// sticker.
				if(item.isEnabled()){
					selectStickerAtPosition(position);
					playSelectionSound();	
				}else{
					goToUnlock();
				}		
			}
		});
		
		selectStickerAtPosition(currentStickerIndex);
	}

	/**
	 * Does nothing unless the view reports pending changes. The row is inserted when saveAsNew is
	 * set or the id is -1, and updated otherwise. The three bitmap files are then keyed by
	 * msSaveData.getId() as read after that database call.
	 */
	private void savePaint(boolean saveAsNew) {
		if (mPaintView.isPendingToSave()) {
			if (msSaveData == null) {
				msSaveData = new SaveData();
			}
			msSaveData.setColoringBookData(mPaintView.getColoringPage());
			if (saveAsNew ||  msSaveData.getId() == -1) {
				mDatabase.insert(msSaveData);
			}else{
				mDatabase.updateFileData(msSaveData);
			}
			try {
				savePreviewBitmap();
				saveBrushData();
				saveStickersData();		
				// Cleared only after all three files are written. A FileNotFoundException leaves
				// the picture pending, so a later exit tries to save again.
				mPaintView.setPendingToSave(false);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}


		}
	}

	private void savePreviewBitmap() throws FileNotFoundException {
		Bitmap previewBitmap = mPaintView.getPreviewBitmap();
		if (previewBitmap != null) {
			mBitmapManager.savePreviewBitmap(mContext, previewBitmap, msSaveData.getId());
			// The preview is recycled once written; the brush and sticker layer bitmaps below are
			// left as they are.
			previewBitmap.recycle();
		}
	}
	
	private void saveBrushData() throws FileNotFoundException{
		Bitmap brushBitmap = mPaintView.getStrokesLayerBitmap();
		if(brushBitmap!= null){
			mBitmapManager.saveBrushLayer(mContext, brushBitmap, msSaveData.getId());
		}
	}

	private void saveStickersData() throws FileNotFoundException{
		Bitmap stickersBitmap = mPaintView.getStickersLayerBitmap();
		if(stickersBitmap!= null){
			mBitmapManager.saveStickersLayer(mContext, stickersBitmap, msSaveData.getId());
		}
	}
		
	private void initViews() {
		// Inflates the layout, so every findViewById in this method must come after it.
		setContentView(R.layout.activity_painter);
		
		Typeface typefaceZoom = Typeface.createFromAsset(getAssets(), "archerbold.otf");
		
		mPaintView = (PainterView) findViewById(R.id.painterView);
		mPaintView.setColoringPage(mColoringPage);
		Log.e("COLORING MODE", "" + mColoringPage.getMode());
		// Touching the canvas hides any open slider. Returning false lets the PainterView still
		// handle the touch for drawing.
		mPaintView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSliders();
				return false;
			}
		});
		
		mPaintView.setZoomListener(new ZoomListener() {

			@Override
			public void onZoomLevelChanged(float zoomLevel) {
				Drawable icon = null;
				
				if (zoomLevel <= 1f) {
					isInZoomMode = false;
					icon = getResources().getDrawable(R.drawable.tools_zoom_in);
				} else if (zoomLevel > 1f) {
					isInZoomMode = true;
					icon = getResources().getDrawable(R.drawable.tools_zoom_out);
				}
				if (icon != null) {
					ivZoom.setImageDrawable(icon);
				}
			}
		});

		ivHandle = (ImageView)findViewById(R.id.ivHandleButton);
		sdToolbar = (SlidingDrawer)findViewById(R.id.sdToolbar);
		// The toolbar drawer starts opening at once. Its listeners flip the handle arrow, and
		// closing also hides the sliders.
		sdToolbar.animateOpen();
		sdToolbar.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				ivHandle.setImageResource(R.drawable.btn_tool_bar_down);
			}
		});
		
		sdToolbar.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			
			@Override
			public void onDrawerClosed() {
				ivHandle.setImageResource(R.drawable.btn_tool_bar_up);
				hideSliders();
			}
		});
		
		mZoomHintContainer = findViewById(R.id.zoomHintContainer);
		txtZoomHint = findViewById(R.id.ivZoomHint);
		// Tapping the hint hides only the hint text; the hint container stays until hideZoomHint
		// runs.
		txtZoomHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txtZoomHint.setVisibility(View.GONE);
			}
		});
		txtViewZoomHint = (TextView)findViewById(R.id.txtViewZoomHint);
		txtViewZoomHint.setTypeface(typefaceZoom);
		
		zoomModeOnTextView = (TextView)findViewById(R.id.zoomModeOnTextView);
		zoomModeOnTextView.setTypeface(typefaceZoom);
		
		View llToolBarsNew = findViewById(R.id.llToolBarsNew);
		// Touches that reach the toolbar itself are forwarded to the pencil list and consumed, so
		// dragging the bar scrolls the colours.
		llToolBarsNew.setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				lvPencils.dispatchTouchEvent(event);
				return true;
			}
		});


		// Size slider
		sizeSlider = new SizeSliderView(this, mPaintView);
		// Starts invisible; ivSizeOnClick shows it and positions it above the size button. A width
		// change resizes both stickers and strokes and updates the preview.
		sizeSlider.setVisibility(View.INVISIBLE);
		sizeSlider.setStrokeWidthChangedListener(new StrokeWidthChangedListener() {
					@Override
					public void onStrokeWidthChanged(int width) {
						mPaintView.setStickerWidth(width);
						mPaintView.setStrokeWidth(width);
						sizePreview.setStrokeWidth(width);
					}
				});

		// Assigned before either slider listener can fire, because the sliders stay hidden until a
		// button is tapped.
		sizePreview = (SizePreview)findViewById(R.id.sizePreview);

		// Opacity slider
		opacitySlider = new OpacitySliderView(this);
		opacitySlider.setVisibility(View.INVISIBLE);
		opacitySlider.setOpacityChangedListener(new OpacityChangedListener() {

					@Override
					public void onOpacityChanged(int alpha) {
						mPaintView.setStrokeAlpha(alpha);
						mPaintView.setMode(mCurrentMode);
						sizePreview.setStrokeAlpha(alpha);
					}
				});

		// Bottom bar items
		ivSize = (ImageView) findViewById(R.id.ivSize);
		ivSize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivSizeOnClick();
			}
		});

		ivOpacity = (ImageView) findViewById(R.id.ivOpacity);
		ivOpacity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivOpacityOnClick();
			}
		});

		ivZoom = (ImageView) findViewById(R.id.ivZoom);
		ivZoom.setImageDrawable(getResources().getDrawable(R.drawable.tools_zoom_in));
		ivZoom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivZoomOnClick();
			}
		});

		ivStickers = (ImageView) findViewById(R.id.ivStickers);
		ivStickers.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivStickersOnClick();
			}
		});

		ivEraser = (ImageView) findViewById(R.id.ivEraser);
		ivEraser.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivEraserOnClick();

			}
		});
		ivStrokes = (ImageView) findViewById(R.id.ivStrokes);
		ivStrokes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ivStrokesOnClick();

			}
		});

		ivIndex = (ImageView) findViewById(R.id.ivIndex);
		ivIndex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ivIndexOnClick();
			}
		});

		// The say-again button appears only when the page names an audio file.
		int sayAgainVisibility = (mColoringPage != null && mColoringPage.getAudioFile() != null)
				? View.VISIBLE : View.GONE;

		ivSayAgain = (ImageView) findViewById(R.id.ivSay);
		ivSayAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivSayOnClick();

			}
		});
		
		ivSayAgain.setVisibility(sayAgainVisibility);

		ivUndo = (ImageView) findViewById(R.id.ivUndo);
		ivUndo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivUndoOnClick();
			}
		});

		ivRedo = (ImageView) findViewById(R.id.ivRedo);
		ivRedo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivRedoOnClick();
			}
		});


		// Hides sliders on any bottom-bar touch. Returning false keeps the scroll view's own
		// scrolling.
		hsvBottomBar = (HorizontalScrollView) findViewById(R.id.hsvBottomBar);
		hsvBottomBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return hsvBottomBarOnClick();
			}
		});

		lvPencils = (HorizontalListView) findViewById(R.id.lvPencils);
		lvStickers = (HorizontalListView)findViewById(R.id.lvStickers);
		vStickersBar = findViewById(R.id.ivStickersBar);

		// BrushContainerLayout
		rlBrushContainer = (RelativeLayout) findViewById(R.id.rlBrushContainer);
		// Initial panels: the colour list is visible and the shared tool-panel container is
		// hidden.
		rlBrushContainer.setVisibility(View.VISIBLE);

		// StickerContainer
		rlStickerContainer = (RelativeLayout) findViewById(R.id.rlStickerContainer);
		rlStickerContainer.setVisibility(View.GONE);
		
		
		//ErasersView

		erasersView = getLayoutInflater().inflate(R.layout.painter_erasers,
				null);
		

		ivEraseColor = (ImageView) erasersView
				.findViewById(R.id.iv_erase_color);
		// Initial highlight. highlightSelectedEraser recomputes it from mCurrentEraseMode each
		// time the eraser tool opens.
		ivEraseColor.setBackgroundDrawable(HIGHLIGHTED_ITEM);
		ivEraseColor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ivEraseColorOnClick();
			}
		});

		ivEraseStickers = (ImageView) erasersView
				.findViewById(R.id.iv_erase_stickers);
		ivEraseStickers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ivEraseStickersOnClick();
			}
		});

		ivEraseEverything = (ImageView) erasersView
				.findViewById(R.id.iv_erase_everything);
		ivEraseEverything.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ivEraseEverythingOnClick();
			}
		});

		ivEraseClearAll = (ImageView) erasersView
				.findViewById(R.id.iv_erase_clear_all);
		ivEraseClearAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ivEraseClearAllOnClick();
			}
		});
		//End erasersViews

		//StrokesView
		strokesView = getLayoutInflater().inflate(R.layout.painter_strokes,
				null);
		
		// This lock overlay lives inside the inflated strokes panel, while the bottom-bar overlay
		// is in the activity layout.
		lockContainerStrokes = (RelativeLayout) strokesView.findViewById(R.id.lockContainerStrokes);
		lockContainerBottomBar = findViewById(R.id.lockContainerBottomBar);
		
		ImageView ivStrokePencil = (ImageView) strokesView
				.findViewById(R.id.iv_stroke_pencil);
		ivStrokePencil.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ivStrokePencilOnClick();
			}
		});
		
		ImageView ivStrokesBrushes = (ImageView) strokesView
				.findViewById(R.id.iv_stroke_brushes);
		ivStrokesBrushes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ivStrokeBrushesOnClick();
			}
		});
		
		ImageView ivStrokesCrayon = (ImageView) strokesView
				.findViewById(R.id.iv_stroke_crayon);
		ivStrokesCrayon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ivStrokesCrayonOnClick();
			}
		});

		ImageView ivStrokesSpray = (ImageView) strokesView
				.findViewById(R.id.iv_stroke_spray);
		ivStrokesSpray.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ivStrokesSprayOnClick();
			}
		});
		// End strokesView

		ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Both panels share this container with lvStickers. Each tool handler sets which of the
		// three is visible.
		rlStickerContainer.addView(erasersView, l);
		rlStickerContainer.addView(strokesView, l);
		
		// Only imported pictures get the rotate controls.
		if (mColoringPage.getMode() == ColoringPage.MODE_COLORING_IMPORT) {
			showRotateButtons();
		}
	}
	
	private void showRotateButtons() {

		// Each tap on rotate turns the background immediately. The save button only hides the
		// controls.
		mRotateContainer = mActivity.findViewById(R.id.rotateContainer);

		Button rotate = (Button) mActivity.findViewById(R.id.btnRotate);
		rotate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateImage();
			}
		});
		
		Button saveRotate = (Button) mActivity.findViewById(R.id.btnSaveRotate);
		
		saveRotate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeRotateButtons();
			}
		});

		mRotateContainer.setVisibility(View.VISIBLE);
	}
	
	private void removeRotateButtons() {

		mRotateContainer.setVisibility(View.GONE);

	}
	
	private void rotateImage() {
		mPaintView.rotateBackground();
	}
	
	private void hideSliders() {
		sizeSlider.setVisibility(View.GONE);
		opacitySlider.setVisibility(View.GONE);
		sizePreview.setVisibility(View.GONE);
	}

	private void itemClicked() {
		playSelectionSound();
		hideSliders();
	}

	private void playSelectionSound() {
		if (mMySharedPref.isSettingsVoiceOn()) {
			AudioPlayer audioPlayer = new AudioPlayer(getApplicationContext());
			audioPlayer.playSelectionSound();
		}
	}

	@SuppressWarnings("deprecation")
	private void ivSizeOnClick() {
		// Toggles the slider. X centres it on the icon: iconLeft + iconWidth/2 - sliderWidth/2, so
		// an icon at 200 with width 80 and a slider 60 wide gives 200 + 40 - 30 = 210. Y places
		// its bottom edge at the icon's top. Unlike opacity, size is never locked.
		if (sizeSlider.getVisibility() == View.VISIBLE) {
			hideSliders();
		} else {
			itemClicked();
			sizeSlider.setVisibility(View.VISIBLE);
			sizePreview.setVisibility(View.VISIBLE);
			int[] ivSizeLocation = new int[2];
			ivSize.getLocationOnScreen(ivSizeLocation);
			sizeSlider.setX(ivSizeLocation[0] + ivSize.getWidth() / 2
					- sizeSlider.getWidth() / 2);
			 sizeSlider.setY(ivSizeLocation[1] - sizeSlider.getHeight());

		}
	}

	private void ivOpacityOnClick() {
		// Opacity is a locked tool; it uses the same toggle and centring arithmetic as the size
		// slider.
		if (areToolsEnabled()){
			
			if (opacitySlider.getVisibility() == View.VISIBLE) {
				hideSliders();
			} else {
				itemClicked();
				int[] ivOpacitylocation = new int[2];
				ivOpacity.getLocationOnScreen(ivOpacitylocation);
				opacitySlider.setVisibility(View.VISIBLE);
				sizePreview.setVisibility(View.VISIBLE);
				opacitySlider.setX(ivOpacitylocation[0] + ivOpacity.getWidth()
						/ 2 - opacitySlider.getWidth() / 2);
				opacitySlider
						.setY(ivOpacitylocation[1] - opacitySlider.getHeight());

			}	
		}else{
			goToUnlock();
		}
	}

	@SuppressWarnings("deprecation")
	private void ivZoomOnClick() {
		if (areToolsEnabled()){
			
			unselectAll();
			ivZoom.setBackgroundResource(R.drawable.tools_selected_bg);
			hideSliders();
			itemClicked();
			Drawable icon = ivZoom.getDrawable();
			// Leaving zoom resets the level to 1, restores the mode saved on entry, and clears the
			// button highlight. Entering records the current mode first so it can be restored.
			if (isInZoomMode) {
				mPaintView.setZoomLevel(1);
				mPaintView.setMode(lastMode);
				ivZoom.setBackgroundDrawable(null);
				icon = getResources().getDrawable(R.drawable.tools_zoom_in);
				ivZoom.setImageDrawable(icon);
				hideZoomHint();
			} else {
				lastMode = mPaintView.getMode();
				mPaintView.setMode(PainterView.Mode.Zoom);
				showZoomHint();
			}	
		}else{
			goToUnlock();
		}

	}

	private void showZoomHint() {
		// The hint text is shown only on the first zoom, because the preference is switched off at
		// once. The container is shown every time.
		if (mMySharedPref.isShowZoomHint()) {
			txtZoomHint.setVisibility(View.VISIBLE);
			mMySharedPref.setShowZoomHint(false);
		} else {
			txtZoomHint.setVisibility(View.GONE);
		}
		mZoomHintContainer.setVisibility(View.VISIBLE);
		isInZoomMode = true;
	}

	private void hideZoomHint() {
		mZoomHintContainer.setVisibility(View.INVISIBLE);
		isInZoomMode = false;
	}

	/**
	 * Lets other code sync the zoom flag with the canvas.
	 */
	public void setZoomed(boolean val) {
		isInZoomMode = val;
	}

	@SuppressWarnings("deprecation")
	private void ivEraserOnClick() {
		unselectAll();
		ivEraser.setBackgroundResource(R.drawable.tools_selected_bg);
		itemClicked();
		// Reapplies the remembered eraser kind. The opacity button is hidden, and the size slider
		// stays in stroke mode so eraser width follows the stroke width.
		mPaintView.setMode(mCurrentEraseMode);
		highlightSelectedEraser();
		vStickersBar.setVisibility(View.VISIBLE);
		rlStickerContainer.setVisibility(View.VISIBLE);
		lvStickers.setVisibility(View.GONE);
		rlBrushContainer.setVisibility(View.GONE);
		strokesView.setVisibility(View.GONE);
		erasersView.setVisibility(View.VISIBLE);
		ivOpacity.setVisibility(View.GONE);
		sizeSlider.setMode(SizeSliderView.MODE_STROKE);
		sizePreview.setMode(SizePreview.MODE_STROKE);
		hideZoomHint();
	}

	private void showStrokes() {
		rlStickerContainer.setVisibility(View.GONE);
		vStickersBar.setVisibility(View.VISIBLE);
		rlBrushContainer.setVisibility(View.VISIBLE);
		// Pencil bitmaps are recycled and decoded again for the newly chosen tool family, then the
		// adapter's selected index is reapplied.
		recyclePencils();
		itemClicked();
		loadPencils();
		selectPencilAtPosition(pencilsAdapter.getSelectedIndex());
	}
	
	private void ivStrokePencilOnClick() {
		mCurrentMode = PainterView.Mode.Pencil;
		showStrokes();
	}
	
	private void ivStrokesSprayOnClick() {
		// Spray, brushes and crayon are locked tools; only the pencil is always available.
		if (areToolsEnabled()){
			mCurrentMode = PainterView.Mode.Spray;
			showStrokes();	
		}else{
			goToUnlock();
		}
	}
	
	private void goToUnlock(){
		ActivityManager.launchUnlockActivity();
	}

	private void ivStrokeBrushesOnClick() {
		if (areToolsEnabled()){
			mCurrentMode = PainterView.Mode.Brush;
			showStrokes();	
		}else{
			goToUnlock();
		}
	}

	private void ivStrokesCrayonOnClick() {
		if (areToolsEnabled()){
			mCurrentMode = PainterView.Mode.Crayon;
			showStrokes();
		}else{
			goToUnlock();
		}
	}


	@SuppressWarnings("deprecation")
	private void ivStrokesOnClick() {		
		unselectAll();
		
		ivStrokes.setBackgroundResource(R.drawable.tools_selected_bg);
		itemClicked();
		recyclePencils();
		
		ivOpacity.setVisibility(View.VISIBLE);
		rlStickerContainer.setVisibility(View.VISIBLE);
		vStickersBar.setVisibility(View.GONE);
		rlBrushContainer.setVisibility(View.GONE);
		strokesView.setVisibility(View.VISIBLE);
		erasersView.setVisibility(View.GONE);
		lvStickers.setVisibility(View.GONE);
		mPaintView.setMode(mCurrentMode);
		sizeSlider.setMode(SizeSliderView.MODE_STROKE);
		sizePreview.setMode(SizePreview.MODE_STROKE);
		hideZoomHint();
	}

	@SuppressWarnings("deprecation")
	private void ivStickersOnClick() {
		unselectAll();
		ivStickers.setBackgroundResource(R.drawable.tools_selected_bg);
		itemClicked();
		recyclePencils();
		// Stickers are reloaded on every visit to this tool.
		loadStickers();
		
		rlStickerContainer.setVisibility(View.VISIBLE);
		vStickersBar.setVisibility(View.VISIBLE);
		lvStickers.setVisibility(View.VISIBLE);
		rlBrushContainer.setVisibility(View.GONE);
		erasersView.setVisibility(View.GONE);
		strokesView.setVisibility(View.GONE);
		mPaintView.setMode(PainterView.Mode.Sticker);
		sizeSlider.setMode(SizeSliderView.MODE_STICKER);
		ivOpacity.setVisibility(View.GONE);
		hideZoomHint();
		selectStickerAtPosition(stickersAdapter.getSelectedIndex());
	}
	
	private void selectPencilAtPosition(int position){
		mCurrentPencilIndex = position;
		mMySharedPref.setLastSelectedPencil(position);
		BrushesData brushData = (BrushesData)pencilsAdapter.getItem(position);
		// Position 0 is the rainbow stroke with white as its base colour. Other positions parse
		// the entry's colour string; Color.parseColor throws IllegalArgumentException for an
		// unparseable string.
		if( position == 0 ){
			mPaintView.setStrokeColor(Color.WHITE);			
			mPaintView.setStrokeMode(PainterView.StrokeMode.Rainbow);
		}else{
			mPaintView.setStrokeColor(Color.parseColor(brushData.mColor));
			mPaintView.setStrokeMode(PainterView.StrokeMode.Uniform);
		}

		mPaintView.setMode(mCurrentMode);
		pencilsAdapter.setSelectedIndex(position);
		pencilsAdapter.notifyDataSetChanged();
		sizeSlider.setMode(SizeSliderView.MODE_STROKE);
		sizePreview.setMode(SizePreview.MODE_STROKE);
		hideZoomHint();
		hideSliders();	
	}
	
	private void selectStickerAtPosition(int position){
		// The image path drives both what the canvas stamps and what the size preview shows.
		currentStickerIndex = position;
		StickersData stickerData = (StickersData)stickersAdapter.getItem(position);
		String imagePath = stickerData.getImagePath();
		mPaintView.setStickerFilePath(imagePath);
		stickersAdapter.setSelectedIndex(position);
		stickersAdapter.notifyDataSetChanged();
		mPaintView.setMode(PainterView.Mode.Sticker);
		sizeSlider.setMode(SizeSliderView.MODE_STICKER);
		sizePreview.setMode(SizePreview.MODE_STICKER);
		sizePreview.setSticker(imagePath);		
		hideZoomHint();
		hideSliders();		
	}

	/**
	 * Clears only the main tool button highlights; unselectAllItems clears the eraser sub-items.
	 */
	private void unselectAll() {
		ivEraser.setBackgroundDrawable(null);
		ivStickers.setBackgroundDrawable(null);
		ivZoom.setBackgroundDrawable(null);
		ivStrokes.setBackgroundDrawable(null);
	}

	private void unselectAllItems() {
		ivEraseEverything.setBackgroundDrawable(null);
		ivEraseStickers.setBackgroundDrawable(null);
		ivEraseColor.setBackgroundDrawable(null);
	}

	private void goToIndex() {
		// Posted to the UI thread because ivIndexOnClick calls this from a worker thread.
		// CLEAR_TOP finishes the activities above IndexActivity when it is already in the task.
		runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(PainterActivity.this,
						IndexActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	private void ivIndexOnClick() {
		itemClicked();
		mPaintView.deleteTempFiles();
		// Same save decision as Back, but it always ends by returning to the index rather than
		// finishing directly.
		if (mMySharedPref.isSettingsAutoSaveOn()
				&& mPaintView.needsToSave()) {
			showWait(mActivity.getString(R.string.auto_save_msg));
			Thread t = new Thread() {
				public void run() {
					savePaint(false);
					goToIndex();
					hideWait();

				}
			};
			t.start();

		} else {
			goToIndex();
		}
	}

	private void ivSayOnClick() {	
		playColoringBookSound();
	}
	
	/**
	 * Runs a redo in the background between showing and hiding the wait message.
	 */
	private class RedoTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showWait();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			hideWait();
		}

		@Override
		protected Void doInBackground(Void... params) {
			mPaintView.redo();
			return null;
		}
	}

	private void playColoringBookSound() {
		// Does nothing unless voice is on and the page names audio. The player is created once: a
		// file of that name in app storage wins, otherwise the asset is used. A tap during
		// playback rewinds, and playback starts 500 ms later through mAudioPlayerRunnable. Any
		// failure is only logged.
		String audioFile = mColoringPage.getAudioFile();
		boolean settingsVoiceOn = mMySharedPref.isSettingsVoiceOn();
		try {
			if (settingsVoiceOn && audioFile != null) {
				if (mAudioPlayer == null) {
					mAudioPlayer = new MediaPlayer();
					File f = new File(mContext.getFilesDir(), audioFile);
					if (f.exists()) {
						FileInputStream is = new FileInputStream(f);
						mAudioPlayer.setDataSource(is.getFD());
						is.close();
					} else {
						AssetFileDescriptor descriptor = getAssets().openFd(
								mColoringPage.getAudioFile());
						mAudioPlayer.setDataSource(descriptor.getFileDescriptor(),
								descriptor.getStartOffset(), descriptor.getLength());
						descriptor.close();
					}

					mAudioPlayer.setLooping(false);
					mAudioPlayer.prepare();
				}

				if (mAudioPlayer.isPlaying()) {
					mAudioPlayer.pause();
					mAudioPlayer.seekTo(0);
				}

				if (mAudioPlayer != null) {
					mHandler.postDelayed(mAudioPlayerRunnable, 500);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Delayed start posted by playColoringBookSound and removed in onDestroy.
	 */
	private Runnable mAudioPlayerRunnable = new Runnable() {
		@Override
		public void run() {
			if (mAudioPlayer != null) {
				mAudioPlayer.start();
			}
		}
	};

	private void ivUndoOnClick() {
		if (areToolsEnabled()){
			// The flag is set and cleared around a synchronous call on the UI thread.
			if (!mIsUndoing) {
				mIsUndoing = true;
				mPaintView.undo();
				mIsUndoing = false;
			}
		}else{
			goToUnlock();
		}
	}

	private void ivRedoOnClick() {
		if (areToolsEnabled()){
			if (!mIsUndoing) {
				mIsUndoing = true;
				mPaintView.redo();
				mIsUndoing = false;
			}
		}else{
			goToUnlock();
		}
	}

	/**
	 * Returning false leaves the touch to the scroll view.
	 */
	private boolean hsvBottomBarOnClick() {
		hideSliders();
		return false;
	}

	private void ivEraseClearAllOnClick() {
		// Asks for confirmation first; only the positive button clears the canvas, and the
		// negative button just dismisses. The selection sound plays when the dialog appears, and
		// the chosen eraser kind is unchanged.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.icon_dialog);
		builder.setMessage(R.string.confirmClearAll);
		builder.setPositiveButton(mActivity
				.getString(R.string.positive_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						mPaintView.clearAll();
					}
				});
		builder.setNegativeButton(
				mActivity.getString(R.string.negative_cancel_button), null);
		builder.show();
		playSelectionSound();
	}

	private void highlightSelectedEraser() {
		unselectAllItems();
		// Any mode other than the three erasers leaves no item highlighted.
		switch (mCurrentEraseMode) {
		case EraseAll:
			ivEraseEverything.setBackgroundDrawable(HIGHLIGHTED_ITEM);
			break;
		case EraseSticker:
			ivEraseStickers.setBackgroundDrawable(HIGHLIGHTED_ITEM);
			break;
		case EraseColor:
			ivEraseColor.setBackgroundDrawable(HIGHLIGHTED_ITEM);
			break;
		default:
			break;
		}
	}

	private void ivEraseEverythingOnClick() {
		// Stored in the static field so the next opening of the eraser tool reselects this kind.
		mCurrentEraseMode = PainterView.Mode.EraseAll;
		mPaintView.setMode(mCurrentEraseMode);
		highlightSelectedEraser();
		playSelectionSound();
	}

	private void ivEraseStickersOnClick() {
		mCurrentEraseMode = PainterView.Mode.EraseSticker;
		mPaintView.setMode(mCurrentEraseMode);
		highlightSelectedEraser();
		playSelectionSound();
	}

	private void ivEraseColorOnClick() {
		mCurrentEraseMode = PainterView.Mode.EraseColor;
		mPaintView.setMode(mCurrentEraseMode);
		highlightSelectedEraser();
		playSelectionSound();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Nothing is carried across a configuration change; the activity rebuilds everything from
		// its intent.
		return null;
	}
}
