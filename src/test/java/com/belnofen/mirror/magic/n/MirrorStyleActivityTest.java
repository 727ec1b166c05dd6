/*
 * Drives MirrorStyleActivity through Robolectric from a view intent and checks the bitmap in
 * imgView, the toasts, the started intents and whether the activity is finishing. AsyncTask work
 * is parked in a PausedExecutorService, so every step that may start background work is followed
 * by runTasks. runTasks runs the parked tasks and then idles the main looper to deliver their
 * results. photo writes an image that is red on the left and blue on the right, and colours reads
 * any tiled picture back as letters per half tile, so a mirrored tile reads "BR" and an unmirrored
 * one "RB".
 */
package com.belnofen.mirror.magic.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The app's jobs, through MirrorStyleActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class MirrorStyleActivityTest {

	/**
	 * Holds AsyncTask work until runAll, so background loading happens at points the test chooses.
	 */
	private final PausedExecutorService tasks = new PausedExecutorService();
	private ActivityController<MirrorStyleActivity> controller;
	private MirrorStyleActivity activity;

	@Before
	public void runTasksByHand() {
		// This must run before any activity is built, so that its AsyncTasks go to the paused
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// FileProvider keeps each authority's folders for the process; every test has new ones.
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}

	@Test
	public void opensPhotoAsMirrorThenPhoto() throws Exception {
		open(photo(200, 100));
		Bitmap shown = shown();
		assertEquals(MirrorStyleActivity.screenWidth, shown.getWidth());
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels * 3 / 4, shown.getHeight());
		// The first layout is one row of two tiles, mirrored then original, spanning the screen
		// width at three quarters of the display height. The tab at index 1 is the one selected.
		assertEquals("BRRB", colours(shown, 1, 2));
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void tabsShowTheirLayouts() throws Exception {
		open(photo(200, 100));
		selectTab(3);
		// Tab index 3 is two rows of two with the pattern swapped: mirror then photo over photo
		// then mirror.
		assertEquals("BRBR/RBRB", colours(shown(), 2, 2));
		selectTab(7);
		// Tab index 7 puts three originals above three mirrored copies.
		assertEquals("RBRBRB/BRBRBR", colours(shown(), 2, 3));
		selectTab(0);
		// Tab index 0 shows the single original at the activity's fixed image size.
		assertEquals(MirrorStyleActivity.myImageWidth, shown().getWidth());
		assertEquals(MirrorStyleActivity.myImageHeight, shown().getHeight());
		assertEquals("RB", colours(shown(), 1, 1));
	}

	@Test
	public void noPhotoOrNotAnImageLeavesScreenEmptyAndSaysSo() throws Exception {
		// With no data Uri, nothing is shown and, unlike with a bad Uri, no toast appears.
		open(null);
		assertNull(image().getDrawable());
		assertEquals(0, ShadowToast.shownToastCount());
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
		// The file does not exist yet, so opening fails with FileNotFoundException and the failure
		// toast appears.
		open(Uri.fromFile(text));
		assertEquals(activity.getString(R.string.openImageFailed), ShadowToast.getTextOfLatestToast());
		try (FileOutputStream out = new FileOutputStream(text)) {
			out.write("not an image".getBytes());
		}
		// Now the file exists but holds text, so decoding returns null. The second toast shows the
		// load still counts as failed, whatever the .jpg name suggests.
		open(Uri.fromFile(text));
		assertNull(image().getDrawable());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void mergeNeedsTilesWithBitmaps() {
		ArrayList<ImageData> tiles = new ArrayList<>();
		assertNull(Utils.merge(RuntimeEnvironment.getApplication(), tiles, 10, 10));
		tiles.add(new ImageData());
		// A fresh ImageData is expected to carry no bitmap, which merge rejects.
		assertNull(Utils.merge(RuntimeEnvironment.getApplication(), tiles, 10, 10));
	}

	@Test
	public void decodeHalvesWhileAtLeastTheAskedSize() throws Exception {
		// 1600 halves to 800 and then 400, both still at least 320 x 352, while 200 would not be.
		// So the sample size is 4 and the width is 400.
		Bitmap decoded = Utils.decodeBitmap(RuntimeEnvironment.getApplication(), photo(1600, 1600), 320, 352);
		assertEquals(400, decoded.getWidth());
	}

	@Test
	public void saveWritesANewFileEachTime() throws Exception {
		open(photo(200, 100));
		File first = save();
		Bitmap saved = BitmapFactory.decodeFile(first.getPath());
		// The save writes the displayed merged bitmap at its full size.
		assertEquals(shown().getWidth(), saved.getWidth());
		assertEquals(shown().getHeight(), saved.getHeight());
		// Advances the clock by a second so that the time-stamped name of the second save differs.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		File second = save();
		assertNotEquals(first, second);
		// A later save leaves the earlier file in place.
		assertTrue(first.exists());
	}

	@Test
	public void whatsAppGetsTheShownPicture() throws Exception {
		open(photo(200, 100));
		shadowOf(activity).clickMenuItem(R.id.whatsApp);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.whatsapp", sent.getPackage());
		assertStreamIsShownPicture(sent);
	}

	@Test
	public void whatsAppMissingSaysSo() throws Exception {
		open(photo(200, 100));
		// Makes Robolectric throw ActivityNotFoundException for intents that no registered
		// activity resolves, as on a device without that app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.whatsApp);
		assertEquals(activity.getString(R.string.whatsAppMissing), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherSharesThroughChooserAndKeepsTheLayout() throws Exception {
		open(photo(200, 100));
		selectTab(0);
		shadowOf(activity).clickMenuItem(R.id.other);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertNull(sent.getPackage());
		assertStreamIsShownPicture(sent);
		// A full stop-and-restart cycle, which the single-tile layout and the tab 0 selection must
		// survive.
		controller.pause().stop().restart().start().resume();
		runTasks();
		assertEquals("RB", colours(shown(), 1, 1));
		assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void upClosesTheScreen() throws Exception {
		open(photo(200, 100));
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}

	/** Left half red, right half blue. */
	private Uri photo(int width, int height) throws Exception {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(photo).drawRect(width / 2, 0, width, height, blue);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so colours reads exact red and blue. The same photo.png is
			// overwritten on each call.
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	private void open(Uri uri) {
		// setup runs create, start and resume and makes the window visible. Any tasks it starts
		// stay parked until runTasks.
		controller = Robolectric.buildActivity(MirrorStyleActivity.class,
				new Intent(Intent.ACTION_VIEW, uri)).setup();
		activity = controller.get();
		runTasks();
	}

	private void runTasks() {
		// Runs the parked tasks first, then idles the main looper so that the results they post
		// reach the activity.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void selectTab(int position) {
		ActionBar bar = activity.getSupportActionBar();
		// Selecting a tab can start background work, hence runTasks.
		bar.selectTab(bar.getTabAt(position));
		runTasks();
	}

	private ImageView image() {
		return activity.findViewById(R.id.imgView);
	}

	private Bitmap shown() {
		return ((BitmapDrawable) image().getDrawable()).getBitmap();
	}

	private File save() {
		shadowOf(activity).clickMenuItem(R.id.save);
		String toast = ShadowToast.getTextOfLatestToast();
		// The save toast is expected to read the message, " : " and the file path, which is parsed
		// back into a File.
		String prefix = activity.getString(R.string.saveImageMsg) + " : ";
		assertTrue(toast, toast.startsWith(prefix));
		File file = new File(toast.substring(prefix.length()));
		assertTrue(file.exists());
		return file;
	}

	private void assertStreamIsShownPicture(Intent sent) throws Exception {
		assertEquals("image/*", sent.getType());
		assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The authority must be the package name plus ".provider", the one Utils.saveBitmap passes
		// to FileProvider.
		assertEquals("com.belnofen.mirror.magic.n.provider", stream.getAuthority());
		Bitmap read;
		// Reading through the content resolver shows that the granted Uri resolves to decodable
		// picture data.
		try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
			read = BitmapFactory.decodeStream(in);
		}
		assertEquals(shown().getWidth(), read.getWidth());
		// Comparing the colours of one row of two tiles checks the content, not just the size.
		assertEquals(colours(shown(), 1, 2), colours(read, 1, 2));
	}

	/** R or B for the left and right half of each tile, rows parted by "/". */
	private static String colours(Bitmap picture, int rows, int columns) {
		StringBuilder text = new StringBuilder();
		for (int row = 0; row < rows; row++) {
			if (row > 0) {
				text.append('/');
			}
			// Samples the vertical middle of each row: height 600 over 2 rows gives y = 150 and
			// 450.
			int y = (2 * row + 1) * picture.getHeight() / (2 * rows);
			for (int half = 0; half < 2 * columns; half++) {
				// Samples the centre of each half tile: width 1000 over 2 columns gives x = 125,
				// 375, 625 and 875.
				int pixel = picture.getPixel((2 * half + 1) * picture.getWidth() / (4 * columns), y);
				// A pixel counts as red when its red channel is greater than its blue one.
				text.append(Color.red(pixel) > Color.blue(pixel) ? 'R' : 'B');
			}
		}
		return text.toString();
	}
}
