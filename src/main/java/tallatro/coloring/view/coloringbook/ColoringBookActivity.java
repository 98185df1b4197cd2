/*
 * Shows the pages of one coloring book in a grid and routes taps: enabled pages open the painter
 * with that page, and others go to the unlock flow. The book arrives as a serializable intent
 * extra in onCreate. Each onResume rebuilds the layout and loads the pages into a fresh adapter.
 * onStop recycles that adapter's thumbnails and unbinds the root view's drawables.
 */
package tallatro.coloring.view.coloringbook;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.ActivityManager;
import tallatro.coloring.BaseActivity;
import tallatro.coloring.dao.CollectionsData;
import tallatro.coloring.dto.ColoringBook;
import tallatro.coloring.dto.ColoringPage;
import tallatro.coloring.tools.ImageViewOnTouchListener;
import tallatro.coloring.view.painting.PainterActivity;

public class ColoringBookActivity extends BaseActivity {

    private ColoringBook mColoringBook;
    private ColoringBookAdapter adapter;
    private List<ColoringPage> mPages;
    private GridView gvColoringBook;

    /**
     * Starts with an empty list so mPages is non-null before loadPages replaces it.
     */
    public ColoringBookActivity() {
        mPages = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a ColoringBook under the key "coloringBook"; the rest of the activity assumes it
        // is non-null.
        mColoringBook = (ColoringBook) this.getIntent().getExtras()
                .getSerializable("coloringBook");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initViews must come first: it sets the layout and finds gvColoringBook, which loadPages
        // then gives the new adapter.
        initViews();
        loadPages();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Frees the thumbnails decoded by loadPages; the next onResume makes a new adapter, so
        // recycled bitmaps are not shown again. System.gc only requests a collection.
        adapter.recycle();
        unbindDrawables(findViewById(R.id.rootView));
        System.gc();
    }

    private void loadPages() {
        CollectionsData data = new CollectionsData(getApplicationContext());
        // The adapter decodes every page's thumbnail inside its constructor.
        mPages = data.getColoringPages(mColoringBook);
        adapter = new ColoringBookAdapter(getApplicationContext(), mColoringBook,
                mPages);
        gvColoringBook.setAdapter(adapter);
    }

    private void gvColoringBookOnItemSelected(AdapterView<?> parent, View v,
                                              int position, long id) {
        ColoringPage selectedPage = (ColoringPage) parent.getItemAtPosition(position);
        // Disabled pages never reach the painter; ActivityManager.launchUnlockActivity is called
        // instead.
        if (selectedPage.isEnabled()) {
            Intent intent = new Intent(getApplicationContext(), PainterActivity.class);
            intent.putExtra("page", selectedPage);
            // CLEAR_TOP: if a PainterActivity is already in the task, the activities above it are
            // cleared rather than a second copy being stacked.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            ActivityManager.launchUnlockActivity();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_coloring_book);

        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnTouchListener(new ImageViewOnTouchListener(ivBack) {
            @Override
            public void onImageButtonClick(View v) {
                // Closes this activity, returning to whatever launched it.
                finish();
            }
        });


        TextView ivTitle = (TextView) findViewById(R.id.ivTitle);
        Typeface titleTypeface = Typeface.createFromAsset(getAssets(), "archerbold.otf");
        ivTitle.setTypeface(titleTypeface);
        // A book without a title gets the default string written into the book object itself, so
        // later reads see the filled-in title.
        if (mColoringBook.getTitleColoringBook()==null){
            mColoringBook.setTitleColoringBook(getResources().getString(R.string.coloring_book_title));
        }
        ivTitle.setText(mColoringBook.getTitleColoringBook());

        gvColoringBook = (GridView) findViewById(R.id.gvColoringBook);
        gvColoringBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The id argument is passed on but unused by the handler, which looks the page up
                // by position.
                gvColoringBookOnItemSelected(parent, v, position, id);
            }
        });
    }

}
