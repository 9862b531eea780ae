/*
 * Base class for the Robolectric tests. Each test gets its own LendingServer, and the
 * borrow.server property points the app's requests at it. The helpers act as a user would,
 * starting screens, typing, clicking and reading text, while waitFor pumps the main looper so
 * answers posted from network threads are handled. Toasts are read from ShadowToast, which callers
 * reset before an action so the following wait sees only that action's toast.
 */
package com.brabeno.borrow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.LendingServer;

/** Starts the lending server replacement for each test and points the app at it (borrow.server). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected LendingServer server;

	@Before
	public void startServer() throws Exception {
		// The port is given as 0 and the real address is read back through baseUrl(), so no test
		// depends on a fixed port.
		server = LendingServer.start(0);
		System.setProperty("borrow.server", server.baseUrl());
	}

	/** borrow.server stays set: a request still under way after the test goes to a server here, never out. */
	@After
	public void stopServer() {
		server.stop();
	}

	/** Points the app at its server again, or at a closed port, where every request fails as with no network. */
	protected void network(boolean up) {
		System.setProperty("borrow.server", up ? server.baseUrl() : "http://127.0.0.1:1");
	}

	/** Runs the main looper until the condition holds (answers arrive on other threads), at most 10 s. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round idles the main looper, tests the condition and then sleeps 10 ms. After 10 s
		// it throws, so a missing answer fails the test instead of hanging it.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and the requests it makes on start have been sent.
		return controller.setup().get();
	}

	/** The activity the given one started last, built and shown as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// taken only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
		}
		return start(type, intent);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Signs in through the app's own login screen (its toast is cleared, so waitForToast sees the next one). */
	protected void signIn(String mobile, String password) throws Exception {
		Activity login = start(com.brabeno.borrow.ui.LoginActivity.class, new Intent());
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		// Holds until the application reports itself signed in after the login answer.
		waitFor(() -> BorrowApplication.getInstance().isSignIn());
		ShadowToast.reset();
	}

	protected String clickForToast(Activity activity, int id) throws Exception {
		ShadowToast.reset();
		click(activity, id);
		return waitForToast();
	}

	/** Fills the register form for the number, asking the server for a code; returns the code it sent. */
	protected String fillRegister(Activity register, String mobile) throws Exception {
		type(register, R.id.Register_EditText_MobileNumber, mobile);
		assertEquals("验证码已发送，请注意查收", clickForToast(register, R.id.Register_Button_GetVerifyCode));
		type(register, R.id.Register_EditText_Password, "abc123456");
		type(register, R.id.Register_EditText_VerifyPassword, "abc123456");
		// Returns null if the server recorded no code for that number.
		return server.state.codes.get(mobile);
	}

	/** Waits until a toast shows and returns its text. */
	protected String waitForToast() throws Exception {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
