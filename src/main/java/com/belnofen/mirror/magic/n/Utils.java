/*
 * Loads a picture from a content Uri at a reduced size, lays ImageData tiles into one grid bitmap,
 * writes bitmaps as JPEG files and hands them to other apps through send intents. decodeBitmap
 * reads the stream twice through decode, first for bounds only and then for pixels. saveBitmap
 * writes to a file from getNewFilePath or getTempFilePath and returns the provider Uri that the
 * two share methods put into shareIntent.
 */
package com.belnofen.mirror.magic.n;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decoding, merging, saving and sharing of the pictures shown by MirrorStyleActivity.
 */
public class Utils {

	/**
	 * Decodes the image behind uri, subsampled by a power of two while it stays at least
	 * reqWidth x reqHeight; null when the data is not an image.
	 */
	public static Bitmap decodeBitmap(Context context, Uri uri, int reqWidth, int reqHeight)
			throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Bounds-only pass: it fills outWidth and outHeight without allocating pixels, and decode
		// opens a fresh stream on each call because this pass consumes the first one.
		decode(context, uri, options);
		options.inSampleSize = 1;
		// Doubles while one more halving still meets both requested sizes. Example: 1600 x 1600
		// asked for 320 x 352 goes from 1 to 2 (800) to 4 (400), then stops because 200 < 320, so
		// the decode is 400 x 400.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return decode(context, uri, options);
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options)
			throws FileNotFoundException {
		// A missing target throws FileNotFoundException here, and decodeBitmap passes it on to its
		// caller.
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** A left-right flip. */
	public static Matrix getMirrorMatrix() {
		Matrix matrix = new Matrix();
		// Mirrors about x = 0, so drawn content lands at negative x unless it is also translated
		// by the width.
		matrix.preScale(-1, 1);
		return matrix;
	}

	/**
	 * Draws the tiles in list order, left to right and top to bottom, into a width x height
	 * picture: 2 tiles in one row, 4 in two rows of two, 6 in two rows of three. Null when the
	 * list is empty or a tile has no bitmap.
	 */
	public static Bitmap merge(Context context, ArrayList<ImageData> list, int width, int height) {
		if (list.isEmpty()) {
			return null;
		}
		for (ImageData data : list) {
			if (data.bitmap == null) {
				return null;
			}
		}
		// More than two tiles always take two rows, and columns is the rounded-up quotient. So 3
		// tiles give 2 x 2 with the last cell left transparent, and 5 give 2 x 3.
		int rows = list.size() > 2 ? 2 : 1;
		int columns = (list.size() + rows - 1) / rows;
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		for (int i = 0; i < list.size(); i++) {
			int column = i % columns;
			int row = i / columns;
			// Each edge uses the same integer formula as its neighbour's, so cells touch without
			// gaps: width 1000 over 3 columns gives 0-333, 333-666 and 666-1000.
			Rect cell = new Rect(column * width / columns, row * height / rows,
					(column + 1) * width / columns, (row + 1) * height / rows);
			// A null source rectangle scales the whole tile to fill its cell, stretching it if the
			// aspect ratios differ.
			canvas.drawBitmap(list.get(i).bitmap, null, cell, null);
		}
		return result;
	}

	/** A new time-stamped picture file in the app's own Pictures folder. */
	public static File getNewFilePath(Context context) {
		File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		folder.mkdirs();
		return new File(folder, "mirror_" + System.currentTimeMillis() + ".jpg");
	}

	/** The one temp file that shared pictures are written to. */
	public static File getTempFilePath(Context context) {
		// The name is fixed, so each share overwrites the previous shared picture.
		return new File(context.getCacheDir(), "share.jpg");
	}

	/** Writes bitmap as JPEG to file and returns the file's Uri from GenericFileProvider. */
	public static Uri saveBitmap(Context context, Bitmap bitmap, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		// FileProvider throws IllegalArgumentException when the file lies outside the paths
		// configured for this authority.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
	}

	public static void shareOnWhatsApp(Uri uri, Activity activity) {
		Intent intent = shareIntent(uri);
		// Restricting the package makes startActivity throw ActivityNotFoundException when that
		// app is absent, and the catch turns this into a toast.
		intent.setPackage("com.whatsapp");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.whatsAppMissing, Toast.LENGTH_LONG).show();
		}
	}

	public static void shareOnOther(Uri uri, Activity activity) {
		activity.startActivity(Intent.createChooser(shareIntent(uri),
				activity.getString(R.string.shareTitle)));
	}

	private static Intent shareIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the receiving app read the content Uri without holding the provider's permission.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}
}
