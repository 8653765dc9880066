package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.Arrays;

import stub.band.Band;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

	private static int rows() {
		Cursor c = Host.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void cameraFromTheMenu() throws Exception {
		AiduApplication.currentDevice = null;
		MainActivity main = TestApp.loggedIn();
		Band band = TestApp.band("C8:0F:10:00:12:35");
		main.findViewById(R.id.left_menu_camera).performClick();
		Activity camera = Host.next();
		System.out.println("camera " + camera + " last " + ShadowCamera.getLastOpenedCameraId());
		Host.until(() -> band.lastFrame(0xF2) != null);
		System.out.println("F2 " + Arrays.toString(band.lastFrame(0xF2)));
		camera.findViewById(R.id.aidu_camera_changeCamera).performClick();
		System.out.println("last " + ShadowCamera.getLastOpenedCameraId());
		camera.findViewById(R.id.aidu_camera_flash).performClick();
		camera.findViewById(R.id.aidu_camera_take_photo).performClick();
		Activity preview = Host.next();
		System.out.println("preview " + preview + " rows " + rows());
		Host.cover(camera);
		String path = preview.getIntent().getStringExtra("filePathName");
		System.out.println("path " + path + " " + new File(path).exists());
		preview.findViewById(R.id.aidu_take_photo_save).performClick();
		System.out.println("finishing " + preview.isFinishing());
		Host.uncover(camera);
		band.press(Band.SHUTTER);
		Host.until(() -> false);
		Intent i;
		int n = 0;
		while ((i = shadowOf(Host.app()).getNextStartedActivity()) != null) {
			System.out.println("started " + i);
			n++;
		}
		System.out.println("rows " + rows() + " started " + n);
	}
}
