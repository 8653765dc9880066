package com.galnebex.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on external storage.
 */
public class FileUtils {

	/**
	 * Free bytes on external storage.
	 */
	public static long getFreeDiskSpace() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/**
	 * The external storage directory plus sub, made when missing, ending with '/'.
	 */
	public static String getPath(String sub) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + sub;
		if (!path.endsWith("/")) {
			path = path + "/";
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * Copies from into to; false when it fails.
	 */
	public static boolean fileCopy(File from, File to) {
		InputStream in = null;
		try {
			in = new FileInputStream(from);
			return write(in, to);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
		}
	}

	/**
	 * Writes the stream to getPath(sub) + name and closes it; false when it fails.
	 */
	public static boolean saveToDisk(String name, String sub, InputStream in) {
		try {
			return write(in, new File(getPath(sub) + name));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
		}
	}

	private static boolean write(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			return true;
		} finally {
			out.close();
		}
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
