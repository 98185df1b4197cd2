package tallatro.coloring.view.gallery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.util.List;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.ActivityManager;
import tallatro.coloring.BaseActivity;
import tallatro.coloring.BitmapManager;
import tallatro.coloring.Sharing;
import tallatro.coloring.dao.Database;
import tallatro.coloring.dto.SaveData;
import tallatro.coloring.horizontalListView.HorizontalListView;
import tallatro.coloring.tools.ImageViewOnTouchListener;
import tallatro.coloring.view.painting.PainterActivity;
import tallatro.coloring.view.quickaction.ActionItem;
import tallatro.coloring.view.quickaction.QuickAction;

public class GalleryActivity extends BaseActivity {

    /** Constant to use in next and back arrow */
    public static final int BACK_ARROW = -99;
    /**
     * These negative ids mark the fake arrow entries in the preview list. gPreviewsOnItemSelected
     * switches on them, so a stored painting with either id would be taken for an arrow.
     */
    public static final int NEXT_ARROW = -88;

    /** The object that represents current selected SaveData */
    private SaveData currSelected;

    /** List that shows the painting previews */
    private HorizontalListView gPreviews;

    /** ImageView that will contain the current selected painting */
    private ImageView ivImageBig;

    /** QuickAction to use with export and share */
    private QuickAction quickAction;

    /** Action quick action item list */
    private static final int ID_EMAIL = 1, ID_EXPORT_DRAWING = 2,
            ID_EXPORT_ALL = 3;

    /** Share options */
    private static final int SHARE_EMAIL = 1, SHARE_GALLERY = 2,
            SHARE_EXPORT_ALL = 3;
    /** Screen Height */
    private int mHeight = 0;

    /** Adapter with items to display into the gallery */
    private GalleryAdapter adapter;
    /**
     * Holds up to paintingsToFetch paintings, plus at most one back arrow at index 0 and one next
     * arrow at the end.
     */
    private List<SaveData> mSavedDataPreviews;

    /** BitmapManager to manage the bitmap decode and recycle */
    private BitmapManager mBitmapManager;

    /** Database Instance */
    private Database mDatabase;

    /** Bitmap that contains the selected paint */
    private Bitmap bmpSelectedPaint;

    /** Amount of paintings to fetch from database */
    private int paintingsToFetch = 10;

    /** Current start row in the database */
    private int currentStartRow = 0;
    private ProgressDialog mProgressDialog;
    protected static final int PROGRESS_DIALOG = 222;
    private ImageView lockShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHeight = getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // lockShare is assigned in initViews from onStart, which runs before onResume. Checked on
        // every resume so a change made elsewhere shows on return.
        if (areToolsEnabled()) {
            lockShare.setVisibility(View.GONE);
        } else {
            lockShare.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Everything is rebuilt on each start, because onStop recycles the bitmaps and unbinds the
     * drawables. initViews must run before loadData, which uses gPreviews and ivImageBig.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A new manager each start, since the previous one's bitmaps were recycled in onStop.
        mBitmapManager = new BitmapManager();
        // init all views
        initViews();
        // Now setting up share quickaction
        setUpShareQuickAction();
        // Loading data
        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Release resources
        if (mBitmapManager != null) mBitmapManager.recycleBitmaps();
        
        // Runs after the bitmaps are recycled; onStart calls setContentView again, so these views
        // are not reused.
        unbindDrawables(findViewById(R.id.rootView));
        System.gc();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        Dialog dialog = null;
        switch (id) {
            case PROGRESS_DIALOG:
                dialog = getProgressDialog();
                break;
        }
        return dialog;
    }

    /**
     * Get progress dialog
     */
    private Dialog getProgressDialog() {

            // The managed dialog mechanism calls onCreateDialog only the first time
            // PROGRESS_DIALOG is shown and reuses that dialog afterwards. mProgressDialog keeps
            // that instance so onProgressUpdate can update it.
            mProgressDialog = new ProgressDialog(mContext);
            String message = getString(R.string.exporting);
            mProgressDialog.setMessage(message);
            // The maximum of 100 matches the percentage computed in ExportAllTask.
            mProgressDialog.setMax(100);
            // Not cancelable, so the dialog closes only in onPostExecute when the export ends.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        return mProgressDialog;
    }

    /**
     * Loading data
     */
    private void loadData() {
        // Retrieving database
        mDatabase = Database.getDataBase(this);

        // Verifying the amount stored painting
        int storedPaintingsCount = mDatabase.getStoredPaintingCount();

        // Getting saved files preview
        mSavedDataPreviews = mDatabase.FetchFileDataForPreview(
                currentStartRow, paintingsToFetch);

        // Fetching all thumbnails
        for (SaveData sd : mSavedDataPreviews) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Thumbnails decode at a quarter of the width and height; an 800x600 painting becomes
            // 200x150. RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            try {
                sd.setThumbnail(mBitmapManager.getPreviewBitmap(mContext,
                        options, sd.getId()));
            } catch (FileNotFoundException e) {
                // The entry stays in the list without a thumbnail.
                e.printStackTrace();
            }
        }

        // Verify if currentStartRow is greater than 0, if yes, insert back
        // arrow
        if (currentStartRow > 0) {
            // Creating back arrow object
            SaveData backArrow = new SaveData();
            // Arrows are added after the thumbnail loop, so only real paintings are decoded from
            // files.
            backArrow.setId(BACK_ARROW);

            // Creating the thumbnail of the back arrow
            backArrow.setThumbnail(BitmapFactory.decodeResource(getResources(),
                    R.drawable.arrow_back));

            // The back arrow sits at index 0, which is why the selection below takes get(1) when
            // currentStartRow > 0.
            mSavedDataPreviews.add(0, backArrow);
        }

        // Verify if the amount of stored painting is bigger than currentStartRow plus
        // a full page, if yes, insert next arrow
        if (storedPaintingsCount > (currentStartRow + paintingsToFetch)) {
            // Creating next arrow object
            SaveData nextArrow = new SaveData();
            nextArrow.setId(NEXT_ARROW);

            // Creating the thumbnail of the next arrow
            nextArrow.setThumbnail(BitmapFactory.decodeResource(getResources(),
                    R.drawable.arrow_next));

            // Appended last, so the next arrow is always the final item.
            mSavedDataPreviews.add(nextArrow);
        }

        // Setting adapter
        adapter = new GalleryAdapter(this, mSavedDataPreviews);
        gPreviews.setAdapter(adapter);

        // Getting current selected data
        if (mSavedDataPreviews.size() > 0) {
          
            // If currentStartRow > 0 then the first image is back arrow, so I
            // need to get the correct SaveData in the array
            currSelected = currentStartRow > 0 ? mSavedDataPreviews.get(1)
                    : mSavedDataPreviews.get(0);

            // Refreshing image
            refreshImage();

        }else{
            // An empty list means no paintings and no arrows, for example after the last painting
            // is deleted, so the gallery closes.
            finish();
        }
    }

    /**
     * Refresh image showing
     */
    private void refreshImage() {

        // The previous full-size bitmap is recycled before the next one is decoded, so only one is
        // held. The view lets go of it first, so no redraw meets a recycled bitmap.
        ivImageBig.setImageBitmap(null);
        if(bmpSelectedPaint != null) bmpSelectedPaint.recycle();
        
        // Posted so the code runs after layout, when ivImageBig.getWidth() has its real value
        // instead of zero, which would make the scale zero.
        ivImageBig.post(new Runnable() {
            public void run() {
   

                // Shrinking bmpSelectedPaint with scale factor and setting it
                // into the ivImageSelected

                // Setting decoding options
                BitmapFactory.Options options = new BitmapFactory.Options();
                // No inSampleSize, so the selected painting decodes at full resolution.
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                try {
                    bmpSelectedPaint = mBitmapManager.getPreviewBitmap(
                            mContext, options, currSelected.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    bmpSelectedPaint = null;
                }
                // A painting whose preview is missing or unreadable leaves the big image empty.
                if (bmpSelectedPaint == null) return;

                // The scale fits the bitmap to the view width, and the same factor is used for
                // height to keep the aspect ratio. Example: a view 600 wide and a bitmap 1200 wide
                // give 0.5.
                float scale = (float) ivImageBig.getWidth() / bmpSelectedPaint.getWidth();

                // Creating the matrix transformation
                Matrix m = new Matrix();
                m.postScale(scale, scale);

                // Changing the background color to face out the transparent
                // areas
                ivImageBig.setBackgroundColor(Color.WHITE);

                // Scaling image and setting it
                ivImageBig.setImageMatrix(m);
                ivImageBig.setImageBitmap(bmpSelectedPaint);
            }
        });


    }

    /** Init all views */
    private void initViews() {
        // Require front view
        setContentView(R.layout.activity_my_gallery);

        // 2) ID - ImageView Title
        TextView ivTitle = (TextView) findViewById(R.id.ivTitle);
        ivTitle.setText(R.string.my_gallery_title);
        Typeface ivTitleTypeface = Typeface.createFromAsset(getAssets(),
                "archerbold.otf");
        ivTitle.setTypeface(ivTitleTypeface);

        // 3) ID - ImageView ImageBig
        ivImageBig = (ImageView) findViewById(R.id.ivImageBig);
        ivImageBig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ivImageBigOnClick();
            }
        });

        // 4) ID - ImageButton Back
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnTouchListener(new ImageViewOnTouchListener(ivBack) {

            @Override
            public void onImageButtonClick(View v) {
                ivBackOnClick();
            }
        });

        // 5) ID - ImageButton Share
        ImageView ivShare = (ImageView) findViewById(R.id.ivShare);
        ivShare.setVisibility(View.VISIBLE);
        ivShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The quick action opens only when everything is enabled; otherwise the unlock
                // screen is launched.
                if (areToolsEnabled())
                    quickAction.show(v);
                else {
                    goToUnlock();
                }
            }

        });
        lockShare = (ImageView) findViewById(R.id.lockShare);

        // 6) ID - ImageButton Delete
        ImageView ivDelete = (ImageView) findViewById(R.id.ivDelete);
        ivDelete.setVisibility(View.VISIBLE);
        ivDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ivDeleteOnClick();
            }
        });

        // 7) ID - Gallery Previews
        gPreviews = (HorizontalListView) findViewById(R.id.gPreviews);
        // Arrow items and paintings share this listener and are told apart by id.
        gPreviews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                gPreviewsOnItemSelected(parent, view, position, id);
            }
        });
    }

    private void goToUnlock() {
        ActivityManager.launchUnlockActivity();
    }

    private boolean areToolsEnabled() {
        return mMySharedPref.isEverythingEnabled();
    }

    /** On item selected event from gallery previews */
    private void gPreviewsOnItemSelected(AdapterView<?> parent, View view,
                                         int position, long id) {

        // Getting the selected object
        SaveData data = (SaveData) parent.getItemAtPosition(position);

        // Verify which item was clicked
        switch (data.getId()) {
            // Steps one page back. Example: start row 20 becomes 10.
            case BACK_ARROW:
                // Decreasing the currentStartRow
                currentStartRow -= paintingsToFetch;

                // Now loading data again
                loadData();
                break;

            case NEXT_ARROW:
                // Increasing the currentStartRow
                currentStartRow += paintingsToFetch;

                // Now loading data again
                loadData();

                break;
            default:
                // A real painting only changes the selection; the page is not reloaded.
                currSelected = data;

                // Refreshing image
                refreshImage();

                break;
        }
    }

    /**
     * Handles the ivImageBig Onclick event
     */
    private void ivImageBigOnClick() {
        // Getting the id of current selected file
        int id = currSelected.getId();

        // Getting information about the file
        SaveData completeData = mDatabase.fetchFileDataForDrawing(id);

        // Now we can go to PainterActivity
        Intent intent = new Intent(mContext, PainterActivity.class);
        // The full record is read again by id and passed on; the preview entry itself is not
        // passed.
        intent.putExtra("page", completeData.getColoringBookData());
        intent.putExtra("saveData", completeData);
        // If PainterActivity is already in the task, the activities above it, including this one,
        // are closed and it comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    /** Handles the ivBack Onclick event */
    private void ivBackOnClick() {
        finish();
    }

    /** Handles the ivDeleteOnClick event */
    private void ivDeleteOnClick() {
        // Show confirm deletion dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.confirm_delete);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon_dialog);

        builder.setPositiveButton(mActivity
                        .getString(R.string.positive_delete_button),
                new DialogInterface.OnClickListener() {
                    // A size of 2 here means the page held only the back arrow and the deleted
                    // painting, so the start row steps back one page. Otherwise loadData would
                    // land on a page with only a back arrow. Example: start 10 with [back,
                    // painting] becomes start 0.
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting painting
                        mDatabase.deleteFileData(currSelected);

                        // If the amount of images in mSavedDataPreviews is 2,
                        // so I need to decrement the currentStartRow
                        if (mSavedDataPreviews.size() == 2 &&
                                currentStartRow > 0)
                            currentStartRow -= paintingsToFetch;

                        // Loading data again
                        loadData();
                    }
                });
        builder.setNegativeButton(mActivity
                .getString(R.string.negative_cancel_button), null);
        builder.show();

    }

    /**
     * Setup share quick action
     */
    private void setUpShareQuickAction() {
        // 1) Create our quickaction items
        ActionItem emailItem = new ActionItem(ID_EMAIL, "",
                getResources().getDrawable(R.drawable.ac_mail));
        ActionItem exportDrawingItem = new ActionItem(ID_EXPORT_DRAWING, "",
                getResources().getDrawable(R.drawable.ac_export_drawing));
        ActionItem exportAllItem = new ActionItem(ID_EXPORT_ALL, "",
                getResources().getDrawable(R.drawable.ac_export_all_drawings));

        // 2) Create quickaction instance and add the items created
        quickAction = new QuickAction(this, QuickAction.VERTICAL);
        quickAction.addActionItem(emailItem);
        quickAction.addActionItem(exportDrawingItem);
        quickAction.addActionItem(exportAllItem);

        // set listener for item click
        quickAction
                .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(QuickAction source, int pos,
                                            int actionId) {

                        if (actionId == ID_EMAIL) {
                            share(SHARE_EMAIL);
                        } else if (actionId == ID_EXPORT_DRAWING) {
                            share(SHARE_GALLERY);
                        } else if (actionId == ID_EXPORT_ALL) {
                            share(SHARE_EXPORT_ALL);
                        }
                    }
                });
    }

    /**
     * Share the current image by e-mail or into the gallery, or export all
     * saved paintings into the gallery
     */
    private void share(int shareoption) {

        // Verify if we have access to external storage
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            // alert here that we need external storage
            Toast.makeText(mActivity,
                    mActivity.getString(R.string.need_sdcard), Toast.LENGTH_LONG)
                    .show();
        } else {
            Sharing sharing = new Sharing(this);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Exports use full resolution, unlike the thumbnails.
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            if (shareoption == SHARE_EMAIL) {
                try {
                    Bitmap bmp = mBitmapManager.getPreviewBitmap(mContext,
                            options, currSelected.getId());
                    sharing.shareEmail(bmp);
                    bmp.recycle();
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.failed_process_image),
                            Toast.LENGTH_LONG).show();
                }// catch
            } else if (shareoption == SHARE_EXPORT_ALL){

                // Exports all saved paintings in background
                ExportAllTask exportAllTask = new ExportAllTask();
                // Exporting everything runs off the UI thread with a progress dialog; a single
                // drawing is exported inline.
                exportAllTask.execute();

            }else {
                try {
                    // The wait indicator wraps a decode and save that run on the UI thread.
                    showWait(mActivity.getString(R.string.processing));
                    try {
                        Bitmap bmp = mBitmapManager.getPreviewBitmap(mContext,
                                options, currSelected.getId());
                        sharing.shareGallery(bmp);
                        bmp.recycle();
                    } catch (Exception e) {
                        // The failure message below replaces the success one.
                        hideWait();
                        throw e;
                    }

                    hideWait();
                    Toast.makeText(this, getString(R.string.saved_into_gallery),
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(this,
                            getString(R.string.failed_process_image),
                            Toast.LENGTH_LONG).show();
                } // catch
            }
        }
    } // share

    /**
     * doInBackground runs on a worker thread; onPreExecute, onProgressUpdate and onPostExecute run
     * on the UI thread, where the dialog can be touched.
     */
    private class ExportAllTask extends AsyncTask<Void, Integer, Void>{


        @Override
        protected void onPreExecute() {

            showDialog(PROGRESS_DIALOG);

        }
        @Override
        protected Void doInBackground(Void... params) {

            Sharing sharing = new Sharing(mActivity);
            // Ids of every saved file, not only the page shown in the strip.
            int[] ids = mDatabase.getIdsSavedFiles();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            for (int i = 0; i < ids.length; i++) {
                int id = ids[i];

                try {
                    Bitmap bmp = mBitmapManager.getPreviewBitmap
                            (mContext,options,id);
                    sharing.shareGallery(bmp);
                    bmp.recycle();

                    // Integer percentage of the items handled before this one. Example: with 4 ids
                    // the values published are 0, 25, 50 and 75.
                    int progress = i *100 / ids.length;
                    publishProgress(progress);

                }catch (Exception e){
                    // A painting that fails to load or save is skipped and the loop goes on with
                    // the next id.
                    e.printStackTrace();
                }
            }
           return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed, not removed, so the cached dialog is reused for the next export.
            dismissDialog(PROGRESS_DIALOG);
        }

    }

}
