/*
 * Shows a full-screen camera preview with shutter, camera-switch and flash buttons. onCreate sizes
 * the surface view and registers this activity as its open callback. Once the camera opens,
 * cameraHasOpened starts the preview at previewRate. While resumed, the activity listens for the
 * take-photo broadcast and announces start. On pause or a back press it announces end, so the
 * shutter can be fired by broadcast only while this screen is in front.
 */
package com.garmevio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.galnebex.camera.CameraInterface;
import com.galnebex.camera.preview.CameraSurfaceView;
import com.galnebex.util.DisplayUtil;

public class CameraActivity extends Activity implements CameraInterface.CamOpenOverCallback, View.OnClickListener {
	private static final String TAG = "CameraActivity";
	Button shutterBtn;
	CameraSurfaceView surfaceView = null;
	/**
	 * Stays -1 until initViewParams sets it from the screen; cameraHasOpened passes it to the
	 * preview.
	 */
	float previewRate = -1f;
	private Button changeCamera;
	private Button camerFlash;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.aidu_camera2);
	    initUI();
	    initViewParams();
	    
	    shutterBtn.setOnClickListener(this);
	    changeCamera.setOnClickListener(this);
	    camerFlash.setOnClickListener(this);
	}
	
	private void initUI() {
		surfaceView = (CameraSurfaceView) findViewById(R.id.aidu_camera_surfaceView);
		shutterBtn = (Button) findViewById(R.id.aidu_camera_take_photo);
		changeCamera = (Button) findViewById(R.id.aidu_camera_changeCamera);
		camerFlash = (Button) findViewById(R.id.aidu_camera_flash);
	}
	
	private void initViewParams() {
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		Point p = DisplayUtil.getScreenMetrics(this);
		params.width = p.x;
		params.height = p.y;
		previewRate = DisplayUtil.getScreenRate(this); //默认全屏的比例预览
		surfaceView.setLayoutParams(params);
		
		surfaceView.setCamOpenOverCallback(this);
		 
		// A 1080x1776 screen gets a forced rate of 1.3333334f, matching the 1080x1440 top-aligned
		// area set below and leaving the rest of the screen black.
		if (p.x == 1080 && p.y == 1776) {
			previewRate = 1.3333334f;
			
			//强制置顶
			surfaceView.setZOrderOnTop(true);
			
			//达到部分预览效果，其它部分黑屏
			FrameLayout.LayoutParams cameraFL=new FrameLayout.LayoutParams(1080, 1440,Gravity.TOP);
			surfaceView.setLayoutParams(cameraFL);
		} 
		 
	}
	
	@Override
	public void cameraHasOpened() {
		SurfaceHolder holder = surfaceView.getSurfaceHolder();
		// The preview uses the rate chosen in initViewParams, including any 1080x1776 override.
		CameraInterface.getInstance().doStartPreview(holder, previewRate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aidu_camera_changeCamera:
			//切换前后摄像头
			CameraInterface.getInstance().doChangeCamera();
			break;
			
		case R.id.aidu_camera_take_photo:
			takePhoto();
			break;
		case R.id.aidu_camera_flash:
			//切换闪光灯
			CameraInterface.getInstance().doChangeFlash();
			break;
		default:
			//自动对焦
			CameraInterface.getInstance().doAutoFocus();
			break;
		}
	}
	
	//拍照
	private void takePhoto() {
		CameraInterface.getInstance().doTakePicture(this);
	}

	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.garmevio.sport.take.photo");
		// Registering and unregistering must stay paired between onResume and onPause;
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(takePhotoReceive, intentFilter);
		sendStartCamera();
		super.onResume();
	}

	@Override
	protected void onPause() {
		unregisterReceiver(takePhotoReceive);
		sendEndCamera();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private BroadcastReceiver takePhotoReceive = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.garmevio.sport.take.photo")) {
				// The broadcast path calls the same takePhoto as the shutter button.
				takePhoto();
			}
		}
	};
	
	private void sendStartCamera() {
		sendBroadcast(new Intent("com.garmevio.sport.take.photo.start"));
	}
	
	private void sendEndCamera() {
		sendBroadcast(new Intent("com.garmevio.sport.take.photo.end"));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The end broadcast is sent here and again by onPause as the activity leaves.
			sendEndCamera();
		}
		return super.onKeyDown(keyCode, event);
	}

}
