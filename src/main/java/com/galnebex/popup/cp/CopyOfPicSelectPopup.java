/*
 * Shows a dialog at the bottom of the screen for choosing a photo from the gallery or taking one
 * with the camera. Both actions start through the host Activity's startActivityForResult, so the
 * results come back to that Activity's onActivityResult, tagged with the request codes defined
 * here. Before the camera starts, older files ending in _temp.jpg are removed from the external
 * storage root. A new timestamped file is then made, and its Uri goes to the PicOnSelectListener
 * first and to the camera as the output target. Any button click closes the dialog.
 */
package com.galnebex.popup.cp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galnebex.R;

import java.io.File;

@SuppressLint("InflateParams")
public class CopyOfPicSelectPopup extends Dialog implements View.OnClickListener {
	/**
	 * These request codes are passed to startActivityForResult, so the host Activity can tell
	 * which action a result belongs to.
	 */
	public final static int NONE = 0;
	public final static int PHOTO_GRAPH = 1;// 拍照
	public final static int PHOTO_ZOOM = 2; // 缩放
	public final static int PHOTO_RESOULT = 3;// 结果
	/**
	 * A wildcard MIME type that matches any image format in the gallery pick.
	 */
	public final static String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Stored as an Activity rather than a Context, because startActivityForResult is an Activity
	 * method.
	 */
	Activity context;
	private PicOnSelectListener onSelect;
	private View view;
	private Button btnTakePhoto, btnPickPhoto, cancleBtn;
	/**
	 * Holds the target file of the latest camera capture.
	 */
	private File file;

	public CopyOfPicSelectPopup(Activity context,PicOnSelectListener onSelect) {
		super(context, R.style.dialog);

		this.context = context;
		this.onSelect = onSelect;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);// 获得一个靠填充器
		view = inflater.inflate(R.layout.pic_select, null);
		cancleBtn = (Button) view.findViewById(R.id.btn_cancel);
		cancleBtn.setOnClickListener(this);
		btnTakePhoto = (Button) view.findViewById(R.id.btn_take_photo);
		btnTakePhoto.setOnClickListener(this);
		btnPickPhoto = (Button) view.findViewById(R.id.btn_pick_photo);
		btnPickPhoto.setOnClickListener(this);

		// Anchors the dialog window to the bottom edge of the screen.
		getWindow().setGravity(Gravity.BOTTOM);

		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pick_photo:
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			// A gallery pick is reported back with request code PHOTO_ZOOM.
			context.startActivityForResult(intent, PHOTO_ZOOM);
			break;
		case R.id.btn_take_photo:
			Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// 删除上一次截图的临时文件
			String path = Environment.getExternalStorageDirectory().toString();
			File f = new File(path);
			if (f != null) {
				// listFiles returns null when the path is not a readable directory, which is why
				// the next line checks for it.
				File[] fs = f.listFiles();
				if (fs != null) {
					for (File fileDel : fs) {
						// Only the name suffix is checked, so any file in the storage root whose
						// name ends in _temp.jpg is deleted, whichever code created it.
						if (fileDel != null && fileDel.toString().endsWith("_temp.jpg")) {
							fileDel.delete();
						}
					}
				}
			}
			// Naming the file by the current time in milliseconds gives each capture a new name.
			// The _temp.jpg suffix is what the cleanup above matches the next time.
			file = new File(Environment.getExternalStorageDirectory() + "/"
					+ System.currentTimeMillis() + "_temp.jpg");

			Uri uri = Uri.fromFile(file);
			// The listener gets the Uri before the camera starts, so the caller can keep it. With
			// EXTRA_OUTPUT set, the camera app writes the image to that location.
			onSelect.onSelect(uri);
			
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 传递路径

			context.startActivityForResult(takeIntent, PHOTO_GRAPH);
			break;
		default:
			break;
		}
		// Runs after every click, including cancel, which has no case of its own and falls through
		// to default.
		dismiss();
	}

	/**
	 * Receives the Uri that the camera will write to, before the capture starts.
	 */
	public interface PicOnSelectListener {
		public void onSelect(Uri uri);
	}
}
