/*
 * Runs the app once inside Robolectric and prints what happened instead of asserting anything.
 * start builds the activity from a view intent on the -Dphoto file, optionally selects a 1-based
 * tab and clicks a menu item named by its id. runTasks then drains the parked AsyncTask work and
 * the main-looper posts. Finally the window is drawn to a PNG, and the shown size, last toast,
 * started intent and stream length are printed.
 */
package com.belnofen.mirror.magic.n;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric is the app's host here. Opens MirrorStyleActivity as Android does for
 * -Dphoto=PATH, taps -Dtab=1..9 and -Dmenu=save|whatsApp|other|home if given, writes the window
 * to target/screen.png and prints what the screen did. Run only by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorStyleStart {

	private final PausedExecutorService tasks = new PausedExecutorService();

	@Test
	public void start() throws Exception {
		// Parks AsyncTask work so that runTasks decides when it runs.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// -Dphoto is required, since without it new File(null) throws NullPointerException.
		Uri photo = Uri.fromFile(new File(System.getProperty("photo")));
		MirrorStyleActivity activity = Robolectric.buildActivity(MirrorStyleActivity.class,
				new Intent(Intent.ACTION_VIEW, photo)).setup().get();
		runTasks();
		String tab = System.getProperty("tab");
		if (tab != null) {
			ActionBar bar = activity.getSupportActionBar();
			// -Dtab is 1-based while getTabAt takes a 0-based index, so -Dtab=1 selects the first
			// tab.
			bar.selectTab(bar.getTabAt(Integer.parseInt(tab) - 1));
		}
		String menu = System.getProperty("menu");
		if (menu != null) {
			// "home" maps to the framework's Up id. Any other name is looked up as an id resource
			// in the app, so -Dmenu=save resolves R.id.save.
			shadowOf(activity).clickMenuItem("home".equals(menu) ? android.R.id.home
					: activity.getResources().getIdentifier(menu, "id", activity.getPackageName()));
		}
		// One drain after both taps covers work started by either of them.
		runTasks();

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the PNG matches the window pixel for
		// pixel.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// The path is relative, so a target folder must exist under the working directory or
		// FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ImageView image = activity.findViewById(R.id.imgView);
		if (image.getDrawable() == null) {
			System.out.println("shown: nothing");
		} else {
			Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
			System.out.println("shown: " + shown.getWidth() + " x " + shown.getHeight());
		}
		if (ShadowToast.shownToastCount() > 0) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// This is null when no activity was started.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null) {
			System.out.println("started: " + started.getAction() + " package " + started.getPackage());
			// A chooser wraps the real send intent in EXTRA_INTENT, while a direct share is the
			// send intent itself.
			Intent sent = Intent.ACTION_CHOOSER.equals(started.getAction())
					? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
			if (sent != started) {
				System.out.println("chooser wraps: " + sent.getAction() + " package " + sent.getPackage());
			}
			Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
			long bytes = 0;
			// Counting the bytes read through the content resolver shows that the shared Uri
			// actually yields data.
			try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
				while (in.read() >= 0) {
					bytes++;
				}
			}
			System.out.println("stream: " + stream + " reads " + bytes + " bytes");
		}
		System.out.println("finishing: " + activity.isFinishing());
	}

	private void runTasks() {
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
