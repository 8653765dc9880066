package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.garmevio.activity.CameraActivity;
import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.band.Band;

/** The band's keys as a remote shutter in the camera and as music keys on the music page. */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest {

	@Test
	public void cameraModeAndShutter() {
		MainActivity main = BandTest.start();
		Band band = Band.install("YDY-B", BandTest.NEAR, -40);
		BandTest.bind(main);
		main.findViewById(R.id.left_menu_camera).performClick();
		Activity camera = Host.next();
		assertTrue(camera instanceof CameraActivity);
		assertTrue(Host.until(() -> band.lastFrame(0xF2) != null));
		assertEquals(1, band.lastFrame(0xF2)[3]);// camera
		assertEquals(1, band.lastFrame(0xF2)[4]);// on
		band.press(Band.SHUTTER);
		assertTrue(Host.until(() -> sent("com.garmevio.sport.take.photo").size() == 1));
		camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Host.until(() -> band.lastFrame(0xF2)[4] == 0));
	}

	@Test
	public void musicModeAndKeys() {
		MainActivity main = BandTest.start();
		Band band = Band.install("YDY-B", BandTest.NEAR, -40);
		BandTest.bind(main);
		main.findViewById(R.id.left_menu_sport).performClick();
		Host.idle();
		main.findViewById(R.id.aidu_sport_music_btn).performClick();
		Host.idle();
		assertTrue(Host.until(() -> band.lastFrame(0xF2) != null));
		assertEquals(2, band.lastFrame(0xF2)[3]);// music
		assertEquals(1, band.lastFrame(0xF2)[4]);// on
		while (shadowOf(Host.app()).getNextStartedService() != null) {
			// what the start asked for is not what the keys ask for
		}
		// the first key starts the first song (none here); then next, previous, play/pause go to the player
		int[] keys = { Band.PLAY_PAUSE, Band.NEXT, Band.PREVIOUS, Band.PLAY_PAUSE };
		String[] asked = { null, "next", "previous", "plopa" };
		for (int i = 0; i < keys.length; i++) {
			band.press(keys[i]);
			int n = i + 1;
			assertTrue(Host.until(() -> sent("com.garmevio.sport.music.operation").size() == n));
			assertEquals(keys[i], sent("com.garmevio.sport.music.operation").get(i).getIntExtra("musicOperation", 0));
			Intent player = shadowOf(Host.app()).getNextStartedService();
			assertEquals(asked[i], player == null ? null : player.getStringExtra("flag"));
		}
		main.findViewById(R.id.music_close).performClick();
		assertTrue(Host.until(() -> band.lastFrame(0xF2)[4] == 0));
	}

	/** The broadcasts sent so far with this action. */
	private static List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}
}
