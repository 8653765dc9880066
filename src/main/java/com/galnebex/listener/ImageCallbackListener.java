package com.galnebex.listener;

import android.graphics.Bitmap;

/**
 * Called on the UI thread when an image has been loaded.
 */
public interface ImageCallbackListener {

	void imageLoaded(Bitmap bitmap, Object tag);
}
