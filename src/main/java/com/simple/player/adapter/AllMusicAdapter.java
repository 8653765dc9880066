/*
 * Feeds a list view with one row per song in MusicData.allMusicList, showing title, artist and
 * length. Rows are inflated from item_allmusic once and then recycled, with a ViewHolder keeping
 * the three text views found in each row.
 */
package com.simple.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.simple.player.R;
import com.simple.player.music.data.MusicData;
import com.simple.player.util.Util;

/**
 * 所有歌曲列表，数据为 MusicData.allMusicList
 */
public class AllMusicAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public AllMusicAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Read live from the shared static list, so the count follows whatever songs
		// MusicData.initAllMusicList has added.
		return MusicData.allMusicList.size();
	}

	@Override
	public Object getItem(int position) {
		return MusicData.allMusicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as tag, so findViewById runs only for
		// newly inflated rows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_allmusic, parent, false);
			holder = new ViewHolder();
			holder.songName = (TextView) convertView.findViewById(R.id.tvSongName);
			holder.artist = (TextView) convertView.findViewById(R.id.tvArtistAlbum);
			holder.total = (TextView) convertView.findViewById(R.id.tvTotal);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MusicData music = MusicData.allMusicList.get(position);
		holder.songName.setText(music.getTitle());
		holder.artist.setText(music.getArtist());
		// Duration is in milliseconds; Util.toTime shows 185000 as 03:05.
		holder.total.setText(Util.toTime(music.getDuration()));
		return convertView;
	}

	static class ViewHolder {
		TextView songName;
		TextView artist;
		TextView total;
	}
}
