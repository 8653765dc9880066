/*
 * Ties the camera's lifetime to this view's surface: the camera opens when the surface is created
 * and is released when it is destroyed, both through the shared CameraInterface. The screen must
 * set the open callback before the surface is created, since doOpenCamera calls it directly, and
 * it starts preview itself with getSurfaceHolder.
 */
package com.galnebex.camera.preview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galnebex.camera.CameraInterface;

/**
 * 相机预览：画面可用时打开摄像头并通知界面，画面销毁时释放摄像头
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mSurfaceHolder;
	private CameraInterface.CamOpenOverCallback mCallback;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		CameraInterface.getInstance().doOpenCamera(mCallback);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraInterface.getInstance().doStopCamera();
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	public void setCamOpenOverCallback(CameraInterface.CamOpenOverCallback callback) {
		mCallback = callback;
	}
}
