/*
 * Checks that InfoView loads the URL passed in its contentUrl extra, and that OpenWebPageListener
 * starts a view intent for a URL given as text or as a string resource.
 */
package tallatro.coloring.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.InfoView;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Test
	public void infoViewLoadsTheContentUrl() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoView.class);
		intent.putExtra("contentUrl", "file:///android_asset/info.html");
		InfoView info = Robolectric.buildActivity(InfoView.class, intent).setup().get();
		WebView web = (WebView) info.findViewById(R.id.wvInfo);
		// The shadow records the last URL given to the WebView, so no page needs to load.
		assertEquals("file:///android_asset/info.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void clickOpensTheUrlGivenAsStringOrResource() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View view = new View(activity);

		new OpenWebPageListener(activity, "https://example.org/help").onClick(view);
		// getNextStartedActivity removes the intent it returns, so the second check sees only the
		// second click's intent.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("https://example.org/help"), opened.getData());

		// An Integer is treated as a string resource id, and its text is parsed as the Uri.
		new OpenWebPageListener(activity, Integer.valueOf(R.string.app_name)).onClick(view);
		assertEquals(Uri.parse(activity.getString(R.string.app_name)),
				shadowOf(activity).getNextStartedActivity().getData());
	}
}
