/*
 * Starts the unlock screen on top of whichever activity MyApplication last recorded as current,
 * using that activity as both context and launcher.
 */
package tallatro.coloring;

import android.app.Activity;
import android.content.Intent;

import tallatro.coloring.view.store.UnlockActivity;

/**
 * Opens screens from wherever the user is, through the current activity of MyApplication.
 */
public class ActivityManager {

	public static void launchUnlockActivity() {
		Activity activity = MyApplication.get().getCurrentActivity();
		activity.startActivity(new Intent(activity, UnlockActivity.class));
	}
}
