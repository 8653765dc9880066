/*
 * Drives the bundled music player in two places: as a panel in MainActivity's workout page, where
 * a Band is told of the player through 0xF2 frames and can skip songs with its keys, and as the
 * separate PlayMusicActivity screen. Every test plants three songs with the host and resets the
 * player's static Constant fields. Tests that press controls point screen at the view holding the
 * player and work it through click, pick and seek, each of which runs any started
 * MediaPlayerService before the time labels are read against the host clock. Receiver and
 * broadcast counts come from Robolectric's application shadow.
 */
package com.garmevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmevio.activity.MainActivity;
import com.garmevio.activity.R;
import com.garmevio.host.Host;
import com.simple.player.PlayMusicActivity;
import com.simple.player.service.MediaPlayerService;
import com.simple.player.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import stub.band.Band;

/** The player in the workout page and on its own screen; the phone holds three songs. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	/**
	 * Root that text, click, pick, seek and playButton search; each test using them sets it first,
	 * either to the panel or to the activity's decor view.
	 */
	private View screen;

	/**
	 * Songs are added out of title order, yet the list holds Alpha, Bravo and Charlie at positions
	 * 0 to 2, as pick(0) giving Alpha and pick(1) giving Bravo show.
	 */
	private void songs() throws Exception {
		Host.song("Bravo", "Band B", 200000);
		Host.song("Alpha", "Band A", 180000);
		Host.song("Charlie", "Band C", 150000);
		// Constant's fields are static and outlive a test, so they are reset here; mode 50 plays
		// every song in turn, as playOrder shows.
		Constant.playModler = 50;
		Constant.currentState = 10;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks, then lets the system run the service started and time pass. */
	private void click(int id, long millis) {
		screen.findViewById(id).performClick();
		Host.startServices();
		Host.advance(millis);
	}

	private void pick(int position) {
		ListView list = (ListView) screen.findViewById(R.id.music_list);
		// The list itself stands in for the clicked row view, and the position doubles as the row
		// id.
		list.performItemClick(list, position, position);
		Host.startServices();
	}

	/** The user drags the seek bar to this many milliseconds. */
	private void seek(int millis) {
		SeekBar bar = (SeekBar) screen.findViewById(R.id.sb_playmusic_sb);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// Replays the calls a real drag makes, in this order: start tracking, a change flagged as
		// coming from the user, then stop tracking.
		listener.onStartTrackingTouch(bar);
		bar.setProgress(millis);
		listener.onProgressChanged(bar, millis, true);
		listener.onStopTrackingTouch(bar);
		Host.startServices();
	}

	@Test
	public void musicInTheWorkoutPage() throws Exception {
		MainActivity main = TestApp.loggedIn();
		songs();
		Band band = TestApp.band("C8:0F:10:00:12:50");
		main.findViewById(R.id.left_menu_sport).performClick();
		Host.idle();
		main.findViewById(R.id.aidu_sport_music_btn).performClick();
		Host.idle();
		screen = main.findViewById(R.id.aidu_music_content);
		ListView list = (ListView) screen.findViewById(R.id.music_list);
		assertEquals(3, list.getAdapter().getCount());
		// Opening the panel sends the band an 0xF2 frame; the test waits for one with byte 3 equal
		// to 2, then expects byte 4 to be 1, which becomes 0 once the panel closes.
		assertTrue(Host.until(() -> band.lastFrame(0xF2) != null && band.lastFrame(0xF2)[3] == 2));
		assertEquals(1, band.lastFrame(0xF2)[4]);

		pick(1);
		assertEquals("Bravo", text(R.id.tx_playMusic_title));
		assertEquals("Band B", text(R.id.tx_playMusic_artist));
		assertEquals("03:20", text(R.id.tx_playMusic_total));
		Host.advance(2000);
		assertEquals("00:02", text(R.id.tx_playMusic_currTime));
		// Paused for 5 s, the time stays at 00:02; resuming with 1 s more makes it 00:03.
		click(R.id.btn_playMusic_play, 5000);// pause
		assertEquals("00:02", text(R.id.tx_playMusic_currTime));
		click(R.id.btn_playMusic_play, 1000);
		assertEquals("00:03", text(R.id.tx_playMusic_currTime));
		seek(60000);
		Host.advance(1000);
		// Only the prefix is checked, since the host clock may carry the time to 01:00 or 01:01.
		assertTrue(text(R.id.tx_playMusic_currTime).startsWith("01:0"));
		click(R.id.btn_playMusic_next, 0);
		assertEquals("Charlie", text(R.id.tx_playMusic_title));
		// From Charlie, two presses of previous go through Bravo back to Alpha.
		click(R.id.btn_playMusic_previous, 0);
		click(R.id.btn_playMusic_previous, 0);
		assertEquals("Alpha", text(R.id.tx_playMusic_title));
		click(R.id.btn_playMusic_playModle, 0);
		assertEquals(60, Constant.playModler);
		click(R.id.btn_playMusic_playModle, 0);
		assertEquals(40, Constant.playModler);
		click(R.id.btn_playMusic_playModle, 0);
		assertEquals(50, Constant.playModler);

		// the band's keys
		band.press(Band.NEXT);
		// Each poll also runs any service the key press started; NEXT from Alpha lands on Bravo.
		assertTrue(Host.until(() -> {
			Host.startServices();
			return text(R.id.tx_playMusic_title).equals("Bravo");
		}));

		// closed: the player stops and the band is told
		click(R.id.music_close, 0);
		assertTrue(Host.until(() -> band.lastFrame(0xF2)[4] == 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.aidu_sport_music_btn).getVisibility());
		// The number of progress reports before and after 5 s of host time must match, so closing
		// stops the reports and not only the playback.
		int updates = updates();
		Host.advance(5000);
		assertEquals(updates, updates());
	}

	@Test
	public void thePanelListensOnlyWhileItsPageIsShownAndSurvivesTheScreenTurning() throws Exception {
		MainActivity main = TestApp.loggedIn();
		songs();
		// Two visits show the receiver is registered each time the panel opens and removed each
		// time the page is left, never piling up.
		for (int visit = 0; visit < 2; visit++) {
			main.findViewById(R.id.left_menu_sport).performClick();
			Host.idle();
			main.findViewById(R.id.aidu_sport_music_btn).performClick();
			Host.idle();
			assertEquals(1, receivers());
			main.findViewById(R.id.left_menu_history).performClick();
			Host.idle();
			assertEquals("the panel's receiver goes with its page", 0, receivers());
		}
		main.findViewById(R.id.left_menu_sport).performClick();
		Host.idle();
		main.findViewById(R.id.aidu_sport_music_btn).performClick();
		Host.idle();
		assertTrue(Host.turn(main) instanceof MainActivity);
	}

	/** Receivers of the player's reports. */
	private static int receivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(Host.app()).getRegisteredReceivers()) {
			// Counts registrations by filter action, so any receiver listening for the player's
			// reports is included, whoever registered it.
			n += w.getIntentFilter().hasAction(MediaPlayerService.ACTION_UPDATE) ? 1 : 0;
		}
		return n;
	}

	/** Progress reports the player has sent so far. */
	private static int updates() {
		int n = 0;
		// Robolectric keeps every broadcast sent, so this total only grows and callers compare two
		// readings.
		for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) {
			n += MediaPlayerService.ACTION_UPDATE.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void playMusicScreen() throws Exception {
		TestApp.server();
		songs();
		Activity player = Host.open(PlayMusicActivity.class);
		screen = player.getWindow().getDecorView();
		click(R.id.btn_playMusic_back, 0);// reloads the list
		ListView list = (ListView) screen.findViewById(R.id.music_list);
		assertTrue(Host.until(() -> list.getAdapter().getCount() == 3));
		pick(0);
		assertEquals("Alpha", text(R.id.tx_playMusic_title));
		assertEquals("03:00", text(R.id.tx_playMusic_total));
		assertEquals(R.drawable.pause_selector, playButton());
		click(R.id.btn_playMusic_next, 0);
		assertEquals("Bravo", text(R.id.tx_playMusic_title));
		click(R.id.btn_playMusic_play, 0);
		assertEquals(R.drawable.play_selector, playButton());
		// Bravo was paused at its start, so resuming and running for 3 s gives 00:03.
		click(R.id.btn_playMusic_play, 3000);
		assertEquals("00:03", text(R.id.tx_playMusic_currTime));
		seek(150000);
		Host.advance(1000);
		assertTrue(text(R.id.tx_playMusic_currTime).startsWith("02:3"));
	}

	/** The picture, and so the word, that the play button shows. */
	private int playButton() {
		return shadowOf(screen.findViewById(R.id.btn_playMusic_play).getBackground()).getCreatedFromResId();
	}

	/** Which song plays after each of n songs ends. */
	private static List<Integer> ends(int n) {
		List<Integer> played = new ArrayList<Integer>();
		for (int i = 0; i < n; i++) {
			// Advancing one millisecond past duration less seekBarCurr ends the song; the static
			// currentIndex then names the song that follows.
			Host.advance(Constant.duration - Constant.seekBarCurr + 1);
			played.add(Constant.currentIndex);
		}
		return played;
	}

	@Test
	public void playOrder() throws Exception {
		TestApp.server();
		songs();
		Activity player = Host.open(PlayMusicActivity.class);
		screen = player.getWindow().getDecorView();
		click(R.id.btn_playMusic_back, 0);
		assertTrue(Host.until(() -> ((ListView) screen.findViewById(R.id.music_list)).getAdapter().getCount() == 3));
		pick(2);
		Constant.playModler = 40;// one: the song again
		assertEquals(List.of(2, 2), ends(2));
		Constant.playModler = 50;// all, in turn, round again
		// From Charlie at index 2, all-in-turn wraps to 0 and carries on.
		assertEquals(List.of(0, 1, 2, 0), ends(4));
		Constant.playModler = 60;// random
		List<Integer> random = ends(12);
		int inTurn = 0;
		// Each random pick must be a valid index, and not all 11 transitions may follow the
		// in-turn order, which is mode 50's behaviour.
		for (int i = 1; i < random.size(); i++) {
			assertTrue(random.get(i) >= 0 && random.get(i) < 3);
			inTurn += random.get(i) == (random.get(i - 1) + 1) % 3 ? 1 : 0;
		}
		assertTrue(inTurn < random.size() - 1);
	}
}
