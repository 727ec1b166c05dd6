/*
 * Pairs a bitmap with a flag marking it as the mirrored copy.
 */
package com.belnofen.mirror.magic.n;

import android.graphics.Bitmap;

public class ImageData {

	public Bitmap bitmap;
	public boolean isMirror;
}
