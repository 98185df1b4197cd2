/*
 * Shows the home screen: a horizontal strip with one option per ABC coloring book, plus an unlock
 * option when not everything is enabled, and a preview of the latest saved picture that opens the
 * gallery. On creation it makes the Coloring folder on external storage. If the database still
 * holds saved entries with bitmaps, it also runs a background task that moves each entry's
 * preview, sticker and brush bitmaps into files while a horizontal progress dialog shows the
 * percentage done. The layout and strip are rebuilt on every resume, and the preview waits for
 * window focus because it is sized from the measured ImageView. onStop recycles bitmaps and
 * unbinds drawables to free image memory.
 */
package tallatro.coloring.view.index;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.List;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.ActivityManager;
import tallatro.coloring.BaseActivity;
import tallatro.coloring.BitmapManager;
import tallatro.coloring.MySharedPref;
import tallatro.coloring.dao.CollectionsData;
import tallatro.coloring.dao.Database;
import tallatro.coloring.dto.ColoringBook;
import tallatro.coloring.dto.OptionIndex;
import tallatro.coloring.dto.SaveData;
import tallatro.coloring.horizontalListView.HorizontalListView;
import tallatro.coloring.view.coloringbook.ColoringBookActivity;
import tallatro.coloring.view.gallery.GalleryActivity;

public class IndexActivity extends BaseActivity {

	private ServiceConnection mServiceConnection;
	/**
	 * Guards unbindService in onStop so it is only called while this flag says the activity is
	 * bound.
	 */
	private boolean mBound;

	private ImageView ivMyGallery;
	
	private BitmapManager mBitmapManager;

	private HorizontalListView hlvOptions;
	
	/**
	 * Created in onCreate with mkdirs, which leaves an existing folder as it is.
	 */
	private final String mDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "Coloring";
	
	private Database database;
	/**
	 * Entries whose bitmaps are still stored in the database; read once in onCreate and walked by
	 * MigrateBitmapsTask.
	 */
	private List<SaveData> mSavedData; 
	
	private ProgressDialog mProgressDialog;
	/**
	 * The same id is passed to showDialog and dismissDialog and matched in onCreateDialog.
	 */
	protected static final int PROGRESS_DIALOG = 222;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBitmapManager = new BitmapManager();
		
		mMySharedPref = new MySharedPref(getApplicationContext());
		
		File f = new File(mDir);
		f.mkdirs();
		
		database = Database.getDataBase(getApplicationContext());
		mSavedData = database.getSavedDataWithBitmaps();
		
		// The migration and its dialog run only when at least one entry still has bitmaps in the
		// database.
		if(mSavedData.size() > 0 ){
			
			MigrateBitmapsTask task = new MigrateBitmapsTask();
			task.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initViews calls setContentView on every resume, so hlvOptions must be looked up before
		// loadOptionsIcons gives it an adapter.
		initViews();
		loadOptionsIcons();
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.d("INDEX", "ON STOPPPPPPPPPPPPPP");

		// Bitmaps are recycled when the screen is left; onResume rebuilds the layout and icons, so
		// recycled images are not drawn again.
		mBitmapManager.recycleBitmaps();
		unbindDrawables(findViewById(R.id.rootView));
		System.gc();
		// Unbind from the service
		if (mBound) {
			unbindService(mServiceConnection);
			mBound = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the shared database instance when the activity is destroyed.
		Database.closeDatabase();
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	private void loadLastSavedBitmap() {
		try {

			// Width and height are zero until layout has run, which is why this is triggered from
			// onWindowFocusChanged.
			Bitmap bitmap = mBitmapManager.getLatestSavedBitmap(getApplicationContext(),
					ivMyGallery.getWidth(), ivMyGallery.getHeight());
			
			ivMyGallery.setImageBitmap(bitmap);
			ivMyGallery.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					ivMyGalleryOnClick();
				}
			});
			
		} catch (Exception e) {
		}
		
	}
	
	/** 
	 * Called by the system when the window gets focus; the gallery preview
	 * is loaded here because it is sized from the ImageView's width and height.
	 */
	public void onWindowFocusChanged(boolean hasFocus){
		
		if(hasFocus){
			loadLastSavedBitmap();	
		}
	}

	private void loadOptionsIcons() {
		
		List<OptionIndex> options = new LinkedList<OptionIndex>();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		
		// Icons are scaled to a fifth of the screen height; for example a 1920 px tall screen
		// gives 384 px icons. The width limit of Integer.MAX_VALUE lets only the height constrain
		// the scaling.
		int iconHeight = height / 5;
		
		CollectionsData cd = new CollectionsData(IndexActivity.this);
		List<ColoringBook> abcBooks = cd.getABCColoringBooks();
		Bitmap icon;
		
		for (ColoringBook cb : abcBooks) {
			
			OptionIndex oi = new OptionIndex();
			oi.setType(OptionIndex.TYPE_COLORING_BOOK);
			oi.setColoringBook(cb);
			
			try {

				icon = mBitmapManager.getBitmapFromAssets(mContext, cb.getIconIndex(), Integer.MAX_VALUE, iconHeight);
				oi.setImage(icon);
				options.add(oi);

			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		// The unlock option is added after all books, so it is always the last item.
		if (!mMySharedPref.isEverythingEnabled()) {

			OptionIndex optionUnlock = new OptionIndex();
            optionUnlock.setType(OptionIndex.TYPE_UNLOCK_IWOW);

            try {

            	 	icon = mBitmapManager.getBitmapFromAssets(mContext, 
							"icon_wow.png", Integer.MAX_VALUE, iconHeight );
            	 	optionUnlock.setImage(icon);
            	 	options.add(optionUnlock);

            } catch (Exception e) {
            	 e.printStackTrace();
            }
           
       } 
		
		IndexAdapter adapter = new IndexAdapter(this, options);
		hlvOptions.setAdapter(adapter);
		// Selecting an item, not only clicking it, opens the matching screen.
		hlvOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			
			public void onItemSelected(AdapterView<?> adapter, View parent,
					int position, long id) {

				OptionIndex optionIndex = (OptionIndex) adapter.getItemAtPosition(position);
				hlvOptionsOnItemSelected(optionIndex);

			}

			
			public void onNothingSelected(AdapterView<?> arg0) {}

		});
	}

	private void initViews() {
		
		setContentView(R.layout.activity_index);
		
		hlvOptions = (HorizontalListView) findViewById(R.id.hlvOptions);
		ivMyGallery = (ImageView) findViewById(R.id.ivMyGallery);

		Typeface ivTitleAtrilTypeface = Typeface.createFromAsset(getAssets(),
				"archerbold.otf");
		
		TextView tvMyPages = (TextView) findViewById(R.id.txtTitle);
		tvMyPages.setTypeface(ivTitleAtrilTypeface);

		TextView tvAtrilTitle = (TextView) findViewById(R.id.title_atril);
		tvAtrilTitle.setTypeface(ivTitleAtrilTypeface);

	}

	// //////////// ON CLICK LISTENERS ////////////////////////
	private void ivMyGalleryOnClick() {
		Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
		// If GalleryActivity is already in the task, the activities above it are cleared instead
		// of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void hlvOptionsOnItemSelected(OptionIndex optionIndex) {

		ColoringBook cb;
		
		// Only the types set in loadOptionsIcons are handled. Any other type is ignored.
		switch (optionIndex.getType()) {
        
        case OptionIndex.TYPE_COLORING_BOOK:
	     		 cb = optionIndex.getColoringBook();
	           ivColoringBookOnClick(cb);
	         break;
   		
   		case OptionIndex.TYPE_UNLOCK_IWOW:
           ActivityManager.launchUnlockActivity();
           break;
   } 
		
	}

	private void ivColoringBookOnClick(ColoringBook cb) {
		Intent intent = new Intent(getApplicationContext(), ColoringBookActivity.class);
		// The selected book travels to ColoringBookActivity under the key "coloringBook".
		intent.putExtra("coloringBook", cb);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/////////////// PROGRESS DIALOG ///////////////////////

  	@Override
  	protected Dialog onCreateDialog(int id) {

  		super.onCreateDialog(id);

  		Dialog dialog;

  		switch (id) {

  		case PROGRESS_DIALOG:
  			dialog = getProgressDialog();
  			break;
  			
  		default:
  			// Ids other than PROGRESS_DIALOG produce no dialog.
  			dialog = null;
  			break;
  		}

  		return dialog;
  	}

  	private Dialog getProgressDialog() {
  		
  		mProgressDialog = new ProgressDialog(mContext);
  		
  		String message = getString(R.string.updating);
  		
  		mProgressDialog.setMessage(message);
  		// A maximum of 100 matches the percentage that MigrateBitmapsTask publishes.
  		mProgressDialog.setMax(100);
  		// The dialog cannot be dismissed by the user while the migration is running.
  		mProgressDialog.setCancelable(false);
  		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
  		
  		return mProgressDialog;
  		
  	}	
	
  	
//////////////// INTERNAL CLASS /////////////////////
  	class MigrateBitmapsTask extends AsyncTask<Void, Integer, Void> {
  		
  		@Override
  		protected void onPreExecute() {
  			
  			// Runs on the UI thread before doInBackground; showDialog makes onCreateDialog build
  			// mProgressDialog, which onProgressUpdate writes to.
  			showDialog(PROGRESS_DIALOG);
  			
  			super.onPreExecute();
  		}
  		
		@Override
		protected Void doInBackground(Void... params) {

			int count = 0;
			int progress;
			Bitmap bitmap;
			
			// Each of the three layers is saved to a file and only then cleared from the database.
			// A FileNotFoundException skips the clear, so that layer stays in the database.
			for(SaveData sd : mSavedData){

				int id = sd.getId();
				
				bitmap = database.getPreviewBitmap(id);

				if(bitmap != null){
					try {
						mBitmapManager.savePreviewBitmap(mContext, bitmap, id);
						database.clearPreviewData(id);
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
					// The bitmap is recycled whether or not saving succeeded.
					bitmap.recycle();
				}
				
				bitmap = database.fetchStickerCanvas(id);
				
				if(bitmap != null){
					try {
						mBitmapManager.saveStickersLayer(mContext, bitmap, id);
						database.clearStickerLayer(id);
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					bitmap.recycle();
				}

				bitmap = database.fetchBrushCanvas(id);
				
				if(bitmap != null){
					try {
						mBitmapManager.saveBrushLayer(mContext, bitmap, id);
						database.clearBrushLayer(id);
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
					bitmap.recycle();
				}
				
				/////////// update progress bar ///////////////
				count++;
				// Integer percentage of entries done; with 3 entries the values are 33, 66 and
				// 100. onCreate starts the task only when the list is non-empty, so the size is
				// never zero here.
				progress = (count * 100 / mSavedData.size());
				publishProgress(progress);
			}
			
			// The database is closed on the background thread once every entry has been processed.
			Database.closeDatabase();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Runs on the UI thread after doInBackground returns and removes the dialog.
			dismissDialog(PROGRESS_DIALOG);
		}
		
		
	}
}
