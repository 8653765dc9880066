/*
 * Tests the camera screen with Robolectric's camera shadow and native graphics: the lens switch,
 * the flash cycle, and taking photos. It also covers the preview's keep, delete and share buttons,
 * checked against the files and their MediaStore rows. camera attaches a stub band from
 * TestApp.band, whose 0xF2 frames are checked on entry and exit, and whose shutter button triggers
 * the last test. photo opens a preview over the camera, so each photo step ends with Host.uncover
 * before the next one. shared reads the next started chooser off the application shadow and
 * returns the intent wrapped in it.
 */
package com.garmevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.PopupWindow;

import com.galnebex.camera.CameraInterface;
import com.galnebex.utils.FileUtils;
import com.garmevio.activity.CameraActivity;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.PhotoPreviewActivity;
import com.garmevio.activity.PhotoShareActivity;
import com.garmevio.activity.R;
import com.garmevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stub.band.Band;

/** The camera from the menu, the photo's preview and sharing, the band's shutter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

	/**
	 * Set by camera, so a test can read the band's frames or press its shutter.
	 */
	private Band band;

	/** The media store's rows for this file. */
	private static int rows(String path) {
		// Counts the image rows whose _data column equals the path, and try-with-resources closes
		// the cursor.
		try (Cursor c = Host.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				"_data=?", new String[] { path }, null)) {
			return c.getCount();
		}
	}

	/** Signed in with a band; the camera opened from the menu or from the workout page. */
	private Activity camera(String mac, boolean fromWorkout) {
		MainActivity main = TestApp.loggedIn();
		// The band is attached by address after sign-in and before the camera screen starts.
		band = TestApp.band(mac);
		if (fromWorkout) {
			main.findViewById(R.id.left_menu_sport).performClick();
			Host.idle();
			main.findViewById(R.id.aidu_sport_camera_btn).performClick();
		} else {
			main.findViewById(R.id.left_menu_camera).performClick();
		}
		Activity camera = Host.next();
		assertTrue(camera instanceof CameraActivity);
		return camera;
	}

	/** Presses the shutter button a while after the last photo; returns the preview that opens, the camera covered. */
	private static Activity photo(Activity camera) {
		// The host clock moves 1000 ms before each press, which spaces the press from the previous
		// photo.
		Host.advance(1000);
		camera.findViewById(R.id.aidu_camera_take_photo).performClick();
		Activity preview = Host.next();
		assertTrue(preview instanceof PhotoPreviewActivity);
		Host.cover(camera);
		return preview;
	}

	private static Intent shared(String title) {
		// Each call takes the next started activity off the queue, so calls must follow the share
		// taps in the same order.
		Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void camera() {
		Activity camera = camera("C8:0F:10:00:12:40", false);
		assertTrue(Host.until(() -> band.lastFrame(0xF2) != null));
		// Opening the camera sends the band an 0xF2 frame with bytes 3 and 4 both set to 1, and
		// leaving later sets byte 4 to 0.
		assertArrayEquals(new byte[] { 1, 1 }, new byte[] { band.lastFrame(0xF2)[3], band.lastFrame(0xF2)[4] });
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Each press of the switch button alternates between camera 0 and camera 1.
		camera.findViewById(R.id.aidu_camera_changeCamera).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		camera.findViewById(R.id.aidu_camera_changeCamera).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// The open camera's parameters are read through CameraInterface's private mCamera field.
		// The flash button cycles them from auto to off, on, and back to auto.
		Camera.Parameters open = ((Camera) ReflectionHelpers.getField(CameraInterface.getInstance(), "mCamera")).getParameters();
		assertEquals("auto", open.getFlashMode());
		camera.findViewById(R.id.aidu_camera_flash).performClick();
		assertEquals("off", open.getFlashMode());
		camera.findViewById(R.id.aidu_camera_flash).performClick();
		assertEquals("on", open.getFlashMode());
		camera.findViewById(R.id.aidu_camera_flash).performClick();
		assertEquals("auto", open.getFlashMode());

		// kept: the file and its row stay
		Activity preview = photo(camera);
		String kept = preview.getIntent().getStringExtra("filePathName");
		// The photo file is written under the /aidu/photo/ path and already has its media store
		// row before any preview button is pressed.
		assertTrue(kept.startsWith(FileUtils.getPath("/aidu/photo/")));
		assertTrue(new File(kept).isFile());
		assertEquals(1, rows(kept));
		preview.findViewById(R.id.aidu_take_photo_save).performClick();
		assertTrue(preview.isFinishing());
		Host.uncover(camera);
		assertTrue(new File(kept).isFile());
		assertEquals(1, rows(kept));

		// deleted: file and row go
		preview = photo(camera);
		String deleted = preview.getIntent().getStringExtra("filePathName");
		assertEquals(1, rows(deleted));
		// Deleting removes the file and its media store row together.
		preview.findViewById(R.id.aidu_take_photo_del).performClick();
		assertTrue(preview.isFinishing());
		assertFalse(new File(deleted).exists());
		assertEquals(0, rows(deleted));
		Host.uncover(camera);

		// shared through the popup's platforms
		preview = photo(camera);
		String path = preview.getIntent().getStringExtra("filePathName");
		preview.findViewById(R.id.aidu_take_photo_share).performClick();
		PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.aidu_photo_share_sina).performClick();
		// Choosing a platform closes the popup and starts a chooser titled after it, carrying the
		// photo's file URI and the text Aidu.
		assertFalse(popup.isShowing());
		Intent send = shared("SinaWeibo");
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Aidu", send.getStringExtra(Intent.EXTRA_TEXT));
		Host.uncover(camera);

		// leaving tells the band
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Host.until(() -> band.lastFrame(0xF2)[4] == 0));

		// the share screen, opened on its own, shares the same way
		Activity share = Host.open(new Intent(Host.app(), PhotoShareActivity.class).putExtra("filePathName", kept));
		share.findViewById(R.id.aidu_photo_share_wx).performClick();
		assertEquals(Uri.fromFile(new File(kept)), shared("Wechat").getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void okClosesThePhotoShareScreen() {
		TestApp.server();
		// Any path will do, since only the OK button is under test.
		Activity share = Host.open(new Intent(Host.app(), PhotoShareActivity.class).putExtra("filePathName", "/sdcard/a.jpg"));
		share.findViewById(R.id.aidu_photo_ok).performClick();
		assertTrue(share.isFinishing());
	}

	@Test
	public void oneShutterPressAfterPreviewTakesOnePhoto() {
		Activity camera = camera("C8:0F:10:00:12:41", true);
		Activity preview = photo(camera);
		preview.findViewById(R.id.aidu_take_photo_save).performClick();
		Host.uncover(camera);
		// The band's shutter press comes 1000 ms after the last photo, the same spacing photo
		// gives the screen button.
		Host.advance(1000);
		band.press(Band.SHUTTER);
		// peekNextStartedActivity checks for the start without taking it. The extra 1000 ms lets a
		// second start from the same press show up if there is one.
		assertTrue(Host.until(() -> shadowOf(Host.app()).peekNextStartedActivity() != null));
		Host.advance(1000);
		assertTrue(shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName().endsWith("PhotoPreviewActivity"));
		// Only one preview started, so one press took only one photo.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		try (Cursor c = Host.app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			// Two images are in the media store: the one kept from the screen button and the one
			// from the shutter.
			assertEquals(2, c.getCount());
		}
	}
}
