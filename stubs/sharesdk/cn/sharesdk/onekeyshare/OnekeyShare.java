/*
 * Stand-in for the ShareSDK sign-in and sharing service, written for this project.
 * Shares a picture (a file, or a view drawn to a file) through Android's ACTION_SEND.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.ShareSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OnekeyShare {

	private String platform;
	private String imagePath;
	private View viewToShare;
	private ShareContentCustomizeCallback customizeCallback;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setViewToShare(View viewToShare) {
		this.viewToShare = viewToShare;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void show(Context context) {
		ShareParams params = new ShareParams();
		String path = imagePath;
		if (path == null && viewToShare != null) {
			path = saveViewImage(context, viewToShare);
		}
		params.setImagePath(path);

		Platform pf = platform == null ? null : ShareSDK.getPlatform(context, platform);
		if (customizeCallback != null) {
			customizeCallback.onShare(pf, params);
		}

		Intent send = new Intent(Intent.ACTION_SEND);
		if (params.getImagePath() != null) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.getImagePath())));
		} else {
			send.setType("text/plain");
		}
		if (params.getText() != null) {
			send.putExtra(Intent.EXTRA_TEXT, params.getText());
		}
		Intent chooser = Intent.createChooser(send, platform);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	/**
	 * Draws the view into a bitmap and saves it as PNG in the app's external files (the cache
	 * when there are none); null if it cannot be written.
	 */
	private static String saveViewImage(Context context, View view) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			// not laid out yet: lay it out at the screen's width
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));

		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
