package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.host.Host;
import com.simple.player.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stub.band.Band;

/**
 * The band's music keys on the workout page's music page (CameraTest and MusicTest cover the
 * camera and music modes, the shutter and the player itself).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest {

	@Test
	public void musicKeysPlayPauseAndSkip() throws Exception {
		MainActivity main = TestApp.loggedIn();
		Host.song("Bravo", "Band B", 200000);
		Host.song("Alpha", "Band A", 180000);
		Constant.playModler = 50;// all, in order
		Constant.currentState = 10;
		Band band = Band.install("YDY-B", BandTest.NEAR, -40);
		BandTest.bind(main);
		main.findViewById(R.id.left_menu_sport).performClick();
		Host.idle();
		main.findViewById(R.id.aidu_sport_music_btn).performClick();
		Host.idle();
		assertTrue(Host.until(() -> band.lastFrame(0xF2) != null && band.lastFrame(0xF2)[3] == 2));
		TextView title = (TextView) main.findViewById(R.id.tx_playMusic_title);

		band.press(Band.PLAY_PAUSE);// the first key, whichever, plays the first song
		assertTrue(player(() -> Constant.currentState == 20 && "Alpha".equals(title.getText().toString())));
		band.press(Band.PLAY_PAUSE);
		assertTrue(player(() -> Constant.currentState == 10));
		band.press(Band.NEXT);
		assertTrue(player(() -> Constant.currentState == 20 && "Bravo".equals(title.getText().toString())));
		band.press(Band.PREVIOUS);
		assertTrue(player(() -> "Alpha".equals(title.getText().toString())));
	}

	/** Runs the player service as the page starts it, until the condition holds. */
	private static boolean player(BooleanSupplier condition) {
		return Host.until(() -> {
			Host.startServices();
			return condition.getAsBoolean();
		});
	}
}
