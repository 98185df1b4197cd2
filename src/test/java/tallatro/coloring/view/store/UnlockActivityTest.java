/*
 * Exercises the unlock-code screen against a local CodeServer that is started before each test and
 * stopped after it. Codes are typed into the wow_code field and sent with the button or with the
 * keyboard's send action. The refusal helper waits for the result dialog and returns its message,
 * while server.received shows what was actually posted. Every path tested ends in a refusal or a
 * toast, so the shared preference that unlocks everything must stay false.
 */
package tallatro.coloring.view.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.MySharedPref;
import tallatro.coloring.stubs.CodeServer;
import tallatro.coloring.view.painting.PainterActivityTest;

@RunWith(RobolectricTestRunner.class)
public class UnlockActivityTest {

	private CodeServer server;
	private UnlockActivity unlock;

	@Before
	public void setUp() throws Exception {
		// The server is created before the activity, so it is already listening when any code is
		// sent.
		server = new CodeServer(80);
		unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void type(String code) {
		((EditText) unlock.findViewById(R.id.wow_code)).setText(code);
	}

	/**
	 * A ProgressDialog is itself an AlertDialog, so while a request is in flight it is skipped
	 * until the result dialog replaces it as the latest one.
	 */
	private String refusal() throws InterruptedException {
		PainterActivityTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void emptyCodeIsNotSent() throws InterruptedException {
		type("  ");
		unlock.findViewById(R.id.send_wow_code).performClick();
		assertEquals(unlock.getString(R.string.result_code_empty), ShadowToast.getTextOfLatestToast());
		// A short pause gives any request time to reach the server before the count is checked.
		Thread.sleep(200);
		assertEquals(0, server.received.size());
	}

	@Test
	public void noNetworkAsksToCheckTheConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) unlock.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the activity report the missing connection before any
		// request is made.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		type("ABC123");
		unlock.findViewById(R.id.send_wow_code).performClick();
		assertEquals(unlock.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.received.size());
	}

	@Test
	public void sentCodeIsRefusedAndEverythingStaysLocked() throws InterruptedException {
		type("ABC123");
		unlock.findViewById(R.id.send_wow_code).performClick();
		assertEquals(unlock.getString(R.string.result_code_nok), refusal());
		// Reading received.get(0) is safe here because the handler stores the form before it
		// answers, and the dialog only appears after that answer.
		assertEquals("ABC123", server.received.get(0).get("code"));
		assertEquals("alphabettracer", server.received.get(0).get("app"));
		assertFalse(new MySharedPref(unlock).isEverythingEnabled());
		assertFalse(unlock.isFinishing());
	}

	@Test
	public void keyboardSendActionSendsTheCode() throws InterruptedException {
		EditText field = (EditText) unlock.findViewById(R.id.wow_code);
		type("XYZ");
		field.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals(unlock.getString(R.string.result_code_nok), refusal());
		assertEquals("XYZ", server.received.get(0).get("code"));
	}

	@Test
	public void serverDownGivesNotValid() throws InterruptedException {
		// With the server stopped, the request fails outright, yet the activity shows the same
		// not-valid message as it does for a refusal.
		server.stop();
		type("ABC123");
		unlock.findViewById(R.id.send_wow_code).performClick();
		assertEquals(unlock.getString(R.string.result_code_nok), refusal());
		assertFalse(new MySharedPref(unlock).isEverythingEnabled());
	}
}
