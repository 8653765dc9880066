package com.galnebex.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The shared in-memory image cache: an LRU of bitmaps, up to an eighth of the heap.
 */
public class ImageCache {

	private static ImageCache instance;

	private final LruCache<String, Bitmap> cache;

	private ImageCache() {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}
}
