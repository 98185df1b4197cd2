/*
 * Activity that shows, in a WebView, the URL passed as the "contentUrl" intent extra, and on
 * destroy hands its root view to the inherited unbindDrawables before the base teardown.
 */
package tallatro.coloring;

import android.os.Bundle;
import android.webkit.WebView;

import tallatro.alphabet.tracer.imaginarium.gplay.R;

public class InfoView extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.info_view);
		
		String url = getIntent().getExtras().getString("contentUrl");
		
		WebView wbInfo = (WebView)findViewById(R.id.wvInfo);
		wbInfo.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		// Make sure to clean up all resources. 
		unbindDrawables(findViewById(R.id.rootView));
		
		super.onDestroy();
	}
	
}
