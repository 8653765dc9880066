package com.galnebex.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Image conversions.
 */
public class ImageUtils {

	/**
	 * The bitmap as JPEG of the given quality (0-100), in Base64 on one line.
	 */
	public static String bitmap2Base64(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
