/*
 * Checks under Robolectric that the launcher activity opens IndexActivity exactly once, whether by
 * a tap on the splash image or by its own timer, and opens nothing once left early. Each check
 * reads the activity's shadow, where getNextStartedActivity consumes one intent per call, so a
 * later null proves there was no second launch.
 */
package tallatro.coloring.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.view.index.IndexActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/**
	 * Resolving the manifest's launch intent first makes every test that uses it fail if
	 * SplashScreen stops being the launcher activity.
	 */
	private SplashScreen launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
	}

	@Test
	public void tapOnSplashOpensIndexOnce() {
		SplashScreen splash = launch();
		ShadowActivity shadow = shadowOf(splash);

		splash.findViewById(R.id.ivSplash).performClick();
		Intent started = shadow.getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// A second tap on the already finishing activity must queue no further intent.
		splash.findViewById(R.id.ivSplash).performClick();
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void splashLeftBeforeItsTimeOpensNothing() throws InterruptedException {
		ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
		left.pause().stop();
		// A real sleep gives any background timer time to run; a null afterwards means that
		// pausing and stopping the activity kept it from starting IndexActivity.
		Thread.sleep(6500);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void timerOpensIndexOnce() throws InterruptedException {
		SplashScreen splash = launch();
		ShadowActivity shadow = shadowOf(splash);

		Intent started = null;
		// Polls every 100 ms for at most 100 tries, about 10 seconds of wall time, because the
		// test waits in real time rather than advancing the looper.
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(100);
			started = shadow.getNextStartedActivity();
		}
		assertNotNull(started);
		assertEquals(IndexActivity.class.getName(), started.getComponent().getClassName());

		splash.findViewById(R.id.ivSplash).performClick();
		assertNull(shadow.getNextStartedActivity());

		// Building IndexActivity from the very intent it was sent checks that this intent is
		// enough to set up its layout.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, started).setup().get();
		assertNotNull(index.findViewById(R.id.hlvOptions));
	}
}
