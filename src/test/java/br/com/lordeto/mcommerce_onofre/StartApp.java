/*
 * Builds the manifest's launcher activity through its full lifecycle and then pumps the main
 * looper. The pumping gives asynchronous loading time to post its results and draw. It then paints
 * the window's decor view into an ARGB bitmap and saves it as a PNG named after the activity's
 * simple class name.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric, its host: starts the manifest's launcher activity, lets it load and writes
 * target/screens/<activity>.png. Run: mvn test -Dtest=StartApp -Dwebservice.url=http://127.0.0.1:8089
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// getLaunchIntentForPackage returns null when the package has no launcher activity, and
		// getComponent() would then throw here.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible, so the window is attached
		// and laid out before it is drawn.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// 30 rounds of a 200 ms sleep make about 6 s in all; sleeping lets background work finish
		// and post to the main looper, and idle() then runs what was posted.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(200);
		}
		View root = activity.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the decor view must have been laid out
		// by this point.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels come only from GraphicsMode NATIVE, set on the class; in the legacy mode
		// Robolectric's canvas paints nothing.
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + launcher.getSimpleName() + ".png");
		// Creates target/screens on the first run; the ignored result is false when the folder
		// already exists.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + file.getAbsolutePath());
	}
}
