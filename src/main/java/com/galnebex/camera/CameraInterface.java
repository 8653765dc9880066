/*
 * Wraps one android.hardware.Camera as a lazily created singleton, holding the open camera, its
 * facing and mount angle, and the surface and aspect ratio last used for preview. The expected
 * order is doOpenCamera, then doStartPreview with a holder, then focus, flash or picture calls
 * while previewing, and doStopCamera to release it. doChangeCamera reuses the stored holder and
 * ratio to restart preview on the other lens. doTakePicture saves the JPEG, adds it to the media
 * store and opens the photo preview screen.
 */
package com.galnebex.camera;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;

import com.garmevio.activity.PhotoPreviewActivity;
import com.galnebex.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 相机操作：打开、预览、切换前后摄像头、闪光灯、对焦、拍照
 */
@SuppressWarnings("deprecation")
public class CameraInterface {
	private static final String TAG = "CameraInterface";
	private static final String PHOTO_DIR = "/aidu/photo/";
	private static CameraInterface mCameraInterface;

	private Camera mCamera;
	/**
	 * Gates autofocus and picture taking; it is cleared while a picture is being taken and set
	 * again when preview restarts.
	 */
	private boolean isPreviewing = false;
	private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * Mount angle in degrees of the camera last found by findCamera; 90 until a lookup succeeds.
	 */
	private int cameraOrientation = 90;
	private SurfaceHolder mHolder;
	/**
	 * -1 until doStartPreview runs; doChangeCamera passes it back in.
	 */
	private float mPreviewRate = -1f;

	public interface CamOpenOverCallback {
		public void cameraHasOpened();
	}

	private CameraInterface() {
	}

	public static synchronized CameraInterface getInstance() {
		if (mCameraInterface == null) {
			mCameraInterface = new CameraInterface();
		}
		return mCameraInterface;
	}

	/**
	 * 打开当前朝向的摄像头，打开后回调
	 */
	public void doOpenCamera(CamOpenOverCallback callback) {
		// An already open camera is kept, and the callback fires either way.
		if (mCamera == null) {
			int id = findCamera(cameraFacing);
			// When no camera has the wanted facing, Camera.open() without an id opens the default
			// back camera, and cameraOrientation keeps its earlier value.
			mCamera = id >= 0 ? Camera.open(id) : Camera.open();
		}
		callback.cameraHasOpened();
	}

	/**
	 * 开始预览；previewRate 为屏幕长宽比，选最接近的预览尺寸
	 */
	public void doStartPreview(SurfaceHolder holder, float previewRate) {
		// Holder and ratio are stored before the null check so a later doChangeCamera can restart
		// preview with them.
		mHolder = holder;
		mPreviewRate = previewRate;
		if (mCamera == null) {
			return;
		}
		// Sizes cannot change while previewing, so a running preview is stopped before the new
		// parameters are applied.
		if (isPreviewing) {
			mCamera.stopPreview();
		}
		Camera.Parameters params = mCamera.getParameters();
		params.setPictureFormat(ImageFormat.JPEG);
		Camera.Size previewSize = closestSize(params.getSupportedPreviewSizes(), previewRate);
		if (previewSize != null) {
			params.setPreviewSize(previewSize.width, previewSize.height);
		}
		Camera.Size pictureSize = closestSize(params.getSupportedPictureSizes(), previewRate);
		if (pictureSize != null) {
			params.setPictureSize(pictureSize.width, pictureSize.height);
		}
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		// the screen is held upright: the saved JPEG is turned the same way as the preview
		params.setRotation(cameraOrientation);
		mCamera.setParameters(params);
		// The front camera's picture is mirrored, so its display rotation is counted the other
		// way: a mount angle of 270 gives (360 - 270) % 360 = 90.
		mCamera.setDisplayOrientation(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
				? (360 - cameraOrientation) % 360 : cameraOrientation);
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			isPreviewing = true;
		} catch (IOException e) {
			Log.e(TAG, "startPreview failed", e);
		}
	}

	/**
	 * 停止预览并释放摄像头
	 */
	public void doStopCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			isPreviewing = false;
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 切换前后摄像头
	 */
	public void doChangeCamera() {
		int facing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
				? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		int id = findCamera(facing);
		// With no camera of the other facing, the current camera keeps running unchanged.
		if (id < 0) {
			return;
		}
		// The current camera must be released before the other one can be opened.
		doStopCamera();
		cameraFacing = facing;
		mCamera = Camera.open(id);
		doStartPreview(mHolder, mPreviewRate);
	}

	/**
	 * 切换闪光灯：关 -> 开 -> 自动 -> 关
	 */
	public void doChangeFlash() {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		List<String> modes = params.getSupportedFlashModes();
		if (modes == null) {
			return;
		}
		String[] order = { Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
				Camera.Parameters.FLASH_MODE_AUTO };
		String current = params.getFlashMode();
		// A current mode outside the cycle, or none, counts as off, so on is tried first.
		int index = 0;
		for (int i = 0; i < order.length; i++) {
			if (order[i].equals(current)) {
				index = i;
			}
		}
		// Tries the following modes in cycle order and takes the first one supported; since i
		// reaches order.length, the current mode itself is the last try. From auto (index 2) it
		// tries off, then on, then auto.
		for (int i = 1; i <= order.length; i++) {
			String next = order[(index + i) % order.length];
			if (modes.contains(next)) {
				params.setFlashMode(next);
				mCamera.setParameters(params);
				return;
			}
		}
	}

	/**
	 * 自动对焦
	 */
	public void doAutoFocus() {
		if (mCamera != null && isPreviewing) {
			mCamera.autoFocus(null);
		}
	}

	/**
	 * 拍照：保存JPEG，加入媒体库，打开预览界面
	 */
	public void doTakePicture(final Activity activity) {
		if (mCamera == null || !isPreviewing) {
			return;
		}
		// Cleared before the shot so a second tap or an autofocus is ignored until the callback
		// restarts preview.
		isPreviewing = false;
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// taking a picture stops the preview
				camera.startPreview();
				isPreviewing = true;
				String filePathName = savePicture(data);
				if (filePathName == null) {
					return;
				}
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePathName);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
				activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				Intent intent = new Intent(activity, PhotoPreviewActivity.class);
				intent.putExtra("filePathName", filePathName);
				activity.startActivity(intent);
			}
		});
	}

	private String savePicture(byte[] data) {
		// The name is the current time in milliseconds, so two saves in the same millisecond would
		// write the same file.
		String filePathName = FileUtils.getPath(PHOTO_DIR) + System.currentTimeMillis() + ".jpg";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePathName);
			out.write(data);
			return filePathName;
		} catch (IOException e) {
			Log.e(TAG, "cannot save " + filePathName, e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 找到朝向为 facing 的摄像头，记下它的安装角度；没有时返回 -1
	 */
	private int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				// Recording the mount angle here is what doStartPreview later uses for rotation.
				cameraOrientation = info.orientation;
				return i;
			}
		}
		return -1;
	}

	/**
	 * 长宽比最接近 rate 的尺寸中最大的一个
	 */
	private Camera.Size closestSize(List<Camera.Size> sizes, float rate) {
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		if (sizes == null) {
			return null;
		}
		for (Camera.Size s : sizes) {
			float diff = Math.abs((float) s.width / s.height - rate);
			// Differences within 0.01 of the best count as a tie and the wider size wins: with
			// rate 1.777, 1280x720 and 1920x1080 both differ by about 0.0008, so 1920x1080 is
			// kept.
			if (best == null || diff < bestDiff - 0.01f
					|| (Math.abs(diff - bestDiff) <= 0.01f && s.width > best.width)) {
				best = s;
				bestDiff = diff;
			}
		}
		return best;
	}
}
