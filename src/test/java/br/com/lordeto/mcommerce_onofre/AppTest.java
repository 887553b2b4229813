/*
 * Shared base of the Robolectric tests. It starts one stub web service per test class and stores
 * its URL in a system property before any test runs. It also gives each test the application
 * object as its ShoppingSession. The static helpers drive screens the way a user would: start
 * launches an activity, follow checks which activity a screen started and launches it with that
 * very Intent, and waitFor keeps running the main looper until background work has shown its
 * result.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;
import webservice.WebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each test class gets a fresh stubs/webservice on a free port, and RemoteDAO
 * sends every request to it through the webservice.url setting.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	protected static WebService webService;
	protected ShoppingSession session;

	@BeforeClass
	public static void startWebService() throws Exception {
		// The URL is read back from the running service, so no fixed port or address is written
		// into the tests.
		webService = WebService.start(0);
		// Set before any activity starts, so every request made during the class goes to this
		// service.
		System.setProperty("webservice.url", webService.getUrl());
	}

	@AfterClass
	public static void stopWebService() {
		// Runs after the last test of the class. The next class starts a service of its own.
		webService.stop();
	}

	@Before
	public void setUpSession() {
		// The application object serves as the session. State a test stores in it before starting
		// a screen is seen by that screen and by every later one.
		session = (ShoppingSession) RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		// Runs every task already queued on the paused main looper, such as results that
		// background threads have posted back.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: AsyncTasks run on background threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 20-second limit. With 20 ms sleeps the condition is checked about a thousand times
		// before the test fails.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idle runs first so that results already posted are delivered before the condition is
			// judged.
			idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			// Gives background threads time to post more work before the looper runs again.
			Thread.sleep(20);
		}
	}

	protected static <T extends Activity> T start(Class<T> activity) {
		return start(activity, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// already on screen.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** The screen's controller once the user has left it and come back (pause, resume) before its load can show. */
	protected static <T extends Activity> ActivityController<T> comeBack(Class<T> activity, Intent intent) {
		// The pause and resume come straight after the first resume, before anything idles the
		// looper. A load begun during creation therefore cannot have shown yet when the screen
		// returns.
		return Robolectric.buildActivity(activity, intent).create().start().postCreate(null).resume()
				.pause().resume().visible().topActivityResumed(true);
	}

	/** As start, but the user leaves the screen and comes back before its load can show. */
	protected static <T extends Activity> T startAndComeBack(Class<T> activity, Intent intent) {
		return comeBack(activity, intent).get();
	}

	/** The next activity that from started, checked to be of the expected class, and started. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return start(expected, next(from, expected));
	}

	/** As follow, but the user leaves the new screen and comes back before its load can show. */
	protected static <T extends Activity> T followAndComeBack(Activity from, Class<T> expected) {
		return startAndComeBack(expected, next(from, expected));
	}

	private static Intent next(Activity from, Class<?> expected) {
		// Takes the next Intent from the shadow's queue of started activities, so each call uses
		// up one start.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		// Compares class names, since the Intent holds only the component name and not the class.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The message of the newest AlertDialog, e.g. one of Utils.showMessage. */
	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog whose message is null gives the string "null" here, not null, because
		// String.valueOf is applied to an object.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** Waits until a dialog with a message other than the progress dialog's is shown, and returns it. */
	protected static String waitForMessage() throws Exception {
		// The condition reads the newest dialog each round, so the returned text belongs to
		// whatever dialog is latest when the wait ends.
		waitFor(() -> dialogMessage() != null && !dialogMessage().startsWith("Processando"));
		return dialogMessage();
	}
}
