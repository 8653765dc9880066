/*
 * Holds one song's title, artist, length in milliseconds and file path, plus the static
 * allMusicList that the adapter and the playback service both index into. initAllMusicList fills
 * that list from the device's media store.
 */
package com.simple.player.music.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 一首歌的信息；allMusicList 保存媒体库中的所有歌曲
 */
public class MusicData {

	public static List<MusicData> allMusicList = new ArrayList<MusicData>();

	private String title;
	private String artist;
	private int duration;
	private String _data;

	/**
	 * 从媒体库读取所有音乐，加入 allMusicList
	 */
	public void initAllMusicList(Context context) {
		// Asks for music rows only (IS_MUSIC not zero), sorted by title, with the four columns
		// that are read below by index 0 to 3.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.IS_MUSIC + "!=0", null, MediaStore.Audio.Media.TITLE);
		// query answers null when there is no media provider
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				MusicData music = new MusicData();
				music.title = cursor.getString(0);
				music.artist = cursor.getString(1);
				music.duration = cursor.getInt(2);
				music._data = cursor.getString(3);
				// Rows are appended to whatever the list already holds.
				allMusicList.add(music);
			}
		} finally {
			// Closed in finally so that a failure while reading still frees the cursor.
			cursor.close();
		}
	}

	public String getTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public int getDuration() {
		return duration;
	}

	public String get_data() {
		return _data;
	}
}
