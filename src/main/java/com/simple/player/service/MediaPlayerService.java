/*
 * Plays songs from MusicData.allMusicList with one MediaPlayer that is created on first use, reset
 * for each later song and released in onDestroy. Each start command carries a flag and an optional
 * position, and onStartCommand routes it to play, playOrPause, nextIndex or seekTo. State is
 * shared through Constant's static fields: the service writes the index, song details and
 * position, and reads the play mode and the play state the screen sets. While a song plays, a
 * Handler runnable reposts itself every second to broadcast the position.
 */
package com.simple.player.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.simple.player.music.data.MusicData;
import com.simple.player.util.Constant;
import com.simple.player.util.Util;

import java.io.IOException;
import java.util.Random;

/**
 * 播放音乐的服务。命令由 intent 的 flag 给出：
 * all 播放 position 处的歌曲，plopa 按 Constant.currentState 播放或暂停，next 下一首，
 * previous 上一首，seekbar 跳到 position 毫秒。
 * 播放时每秒广播 com.mrzhu.mediaplay.receiver，带 curr(毫秒) 和 flag。
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener {

	private static final String TAG = "MediaPlayerService";
	public static final String ACTION_UPDATE = "com.mrzhu.mediaplay.receiver";
	/** 换歌后界面要更新全部信息 */
	private static final String FLAG_DISPLAY = "updataDiaplay";
	/** 只更新进度 */
	private static final String FLAG_CURR = "updataCurr";

	private MediaPlayer mediaPlayer;
	private Handler handler = new Handler();
	private Random random = new Random();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String flag = intent.getStringExtra("flag");
			int position = intent.getIntExtra("position", 0);
			if ("all".equals(flag)) {
				play(position);
			} else if ("plopa".equals(flag)) {
				playOrPause();
			} else if ("next".equals(flag)) {
				play(nextIndex(1));
			} else if ("previous".equals(flag)) {
				play(nextIndex(-1));
			} else if ("seekbar".equals(flag)) {
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(position);
					Constant.seekBarCurr = position;
				}
			}
		}
		// START_NOT_STICKY: if the system kills the service, it is not recreated until a new
		// command arrives.
		return START_NOT_STICKY;
	}

	/**
	 * 播放列表中 index 处的歌曲，从头开始
	 */
	private void play(int index) {
		// The -1 that nextIndex gives for an empty list, or any other out-of-range index, returns
		// here before any state changes.
		if (index < 0 || index >= MusicData.allMusicList.size()) {
			return;
		}
		MusicData music = MusicData.allMusicList.get(index);
		Constant.currentIndex = index;
		Constant.title = music.getTitle();
		Constant.artist = music.getArtist();
		Constant._data = music.get_data();
		Constant.seekBarCurr = 0;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
		} else {
			// reset returns the existing player to its idle state so setDataSource can take the
			// new file.
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(music.get_data());
			mediaPlayer.prepare();
		} catch (IOException e) {
			Log.e(TAG, "cannot play " + music.get_data(), e);
			stopUpdate();
			return;
		}
		mediaPlayer.start();
		Constant.duration = mediaPlayer.getDuration();
		Constant.total = Util.toTime(Constant.duration);
		// 20 marks playing; FLAG_DISPLAY tells listeners a new song started, then the one-second
		// ticks begin.
		Constant.currentState = 20;
		sendUpdate(FLAG_DISPLAY);
		startUpdate();
	}

	/**
	 * 界面已切换 Constant.currentState：20 播放(或继续)，10 暂停
	 */
	private void playOrPause() {
		// The screen has already flipped currentState, so 20 here means the user asked to play and
		// any other value means pause.
		if (Constant.currentState == 20) {
			if (mediaPlayer == null) {
				// No player exists yet because nothing has played since the service started, so
				// the current index is begun from the start.
				play(Constant.currentIndex);
			} else if (!mediaPlayer.isPlaying()) {
				mediaPlayer.start();
				startUpdate();
			}
		} else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			stopUpdate();
		}
	}

	/**
	 * 按键换歌：随机模式下随机一首，否则按顺序前后一首(循环)
	 */
	private int nextIndex(int step) {
		int size = MusicData.allMusicList.size();
		if (size == 0) {
			return -1;
		}
		if (Constant.playModler == 60) {
			return random.nextInt(size);
		}
		// Wraps both ways: with 5 songs, index 0 and step -1 gives (-1 % 5 + 5) % 5 = 4, and index
		// 4 and step 1 gives 0.
		return ((Constant.currentIndex + step) % size + size) % size;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// 40 单曲循环，50 全部循环，60 随机
		if (Constant.playModler == 40) {
			// Mode 40 repeats the same song; the other modes go to nextIndex(1), which picks a
			// random song in mode 60.
			play(Constant.currentIndex);
		} else {
			play(nextIndex(1));
		}
	}

	private void sendUpdate(String flag) {
		Intent intent = new Intent(ACTION_UPDATE);
		intent.putExtra("curr", Constant.seekBarCurr);
		intent.putExtra("flag", flag);
		sendBroadcast(intent);
	}

	private void startUpdate() {
		// Removing first keeps a single pending tick even when startUpdate is called twice in a
		// row.
		handler.removeCallbacks(updateRunnable);
		handler.postDelayed(updateRunnable, 1000);
	}

	private void stopUpdate() {
		handler.removeCallbacks(updateRunnable);
	}

	private Runnable updateRunnable = new Runnable() {
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				Constant.seekBarCurr = mediaPlayer.getCurrentPosition();
				sendUpdate(FLAG_CURR);
				// Reposts only while playing, so after a pause or the end of a song the chain
				// stops by itself.
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public void onDestroy() {
		stopUpdate();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Set to 10 so readers of Constant see the stopped state.
		Constant.currentState = 10;
		super.onDestroy();
	}
}
