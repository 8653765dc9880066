/*
 * Runs a music player screen inside a fragment that drives MediaPlayerService and mirrors its
 * state. Buttons, list taps, seek-bar releases and command broadcasts each put a "flag" extra
 * (sometimes with a "position") on one reused Intent and start the service with it. Play state,
 * mode and the now-playing track live in static Constant fields that this code reads and writes,
 * and updataDisplay copies them into the views. A receiver registered in onCreateView takes
 * progress broadcasts and numbered remote commands, while a posted Runnable and a refresh task
 * fill MusicData.allMusicList for the list. The close button tears everything down in a fixed
 * order and reports back through CloseMusicListener.
 */
package com.garmevio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmevio.activity.R;
import com.simple.player.adapter.AllMusicAdapter;
import com.simple.player.music.data.MusicData;
import com.simple.player.service.MediaPlayerService;
import com.simple.player.util.Constant;
import com.simple.player.util.Util;
import com.galnebex.common.VDLog;

/**
 * 音乐播放器
 * 
 */
public class MusicFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private SeekBar seekBar;
	/**
	 * Last position the user dragged the seek bar to; onStopTrackingTouch sends it, and progress
	 * changes made by code never touch it.
	 */
	private int pro;

	private TextView txTitle;
	private TextView txArtist;
	private TextView txCurrTime;
	private TextView txTotal;

	private ImageButton btnResfrsh;
	private ImageButton btnPrevious;
	private ImageButton btnPlay;
	private ImageButton btnNext;
	private ImageButton btnPlayModle;
	private ImageButton btnMenu;
	private View listDiv;

	private ListView musicListView;
	private AllMusicAdapter listAdapter;

	private MusicData musicData;
	/**
	 * A single Intent reused for every service command; putExtra replaces a key but keeps the
	 * others, so a "position" set earlier still rides along with later "next", "previous" or
	 * "plopa" commands.
	 */
	private Intent intent;
	private MyReceiver receiver;
	/**
	 * True until a track is first started, by a list tap or by the first operation broadcast;
	 * while true, that broadcast starts the first track instead of running its command.
	 */
	private boolean firstTime = true;
	/**
	 * Guards registration in onCreateView; onDestroy and onMyDestroy reset it so a newly created
	 * view registers again.
	 */
	private boolean isRegreceiver = false;
	/**
	 * Set while a refresh task runs so the refresh button cannot start another one.
	 */
	private boolean isRefreshing = false;
	private CloseMusicListener closedListener;
	private Activity activity;

	private ImageButton closeBtn;
	RefreshMusicList refreshTask;

	public MusicFragment(CloseMusicListener closedListener) {
		this.closedListener = closedListener;
	}

	/**
	 * The constructor the system calls when it recreates the fragment.
	 */
	public MusicFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.playmusic2, null);
		seekBar = (SeekBar) view.findViewById(R.id.sb_playmusic_sb);
		seekBar.setOnSeekBarChangeListener(this);

		txTitle = (TextView) view.findViewById(R.id.tx_playMusic_title);
		txArtist = (TextView) view.findViewById(R.id.tx_playMusic_artist);
		txCurrTime = (TextView) view.findViewById(R.id.tx_playMusic_currTime);
		txTotal = (TextView) view.findViewById(R.id.tx_playMusic_total);

		btnResfrsh = (ImageButton) view.findViewById(R.id.music_refresh_list_btn);
		btnPrevious = (ImageButton) view.findViewById(R.id.btn_playMusic_previous);
		btnPlay = (ImageButton) view.findViewById(R.id.btn_playMusic_play);
		btnNext = (ImageButton) view.findViewById(R.id.btn_playMusic_next);
		btnPlayModle = (ImageButton) view.findViewById(R.id.btn_playMusic_playModle);
		btnMenu = (ImageButton) view.findViewById(R.id.music_menu_list);
		listDiv = view.findViewById(R.id.v_music_list_div);

		musicListView = (ListView) view.findViewById(R.id.music_list);
		listAdapter = new AllMusicAdapter(activity);
		musicListView.setAdapter(listAdapter);
		// Zero is a fully transparent cache colour hint, so the list background shows through
		// while scrolling.
		musicListView.setCacheColorHint(0);
		musicListView.setOnItemClickListener(this);

		btnResfrsh.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnPlayModle.setOnClickListener(this);
		// Both run before musicData and intent exist; they only set button backgrounds from the
		// static state.
		checkPlayModle();
		setPlayModle();

		musicData = new MusicData();
		intent = new Intent(activity, MediaPlayerService.class);

		btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (listDiv.getVisibility() == View.VISIBLE) {
					listDiv.setVisibility(View.GONE);
				} else {
					listDiv.setVisibility(View.VISIBLE);
				}
			}
		});

		closeBtn = (ImageButton) view.findViewById(R.id.music_close);
		closeBtn.setOnClickListener(this);

		// The posted list load runs on the handler's looper after this method returns, when the
		// view and adapter already exist.
		handlerForRef.post(runnable);

		if (!isRegreceiver) {// 注册监听器
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.mrzhu.mediaplay.receiver");
			filter.addAction("com.garmevio.sport.music.operation");
			activity.registerReceiver(receiver, filter);
			isRegreceiver = true;
		}

		return view;
	}

	// 更新显示界面
	private void updataDisplay() {
		// Max and progress come from Constant.duration and Constant.seekBarCurr, so both must
		// share one unit, which Util.toTime also formats.
		seekBar.setMax(Constant.duration);
		seekBar.setProgress(Constant.seekBarCurr);
		txTitle.setText(Constant.title);
		txArtist.setText(Constant.artist);
		txTotal.setText(Constant.total);
		txCurrTime.setText(Util.toTime(Constant.seekBarCurr));
		checkPlayModle();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			pro = progress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// If the touch ended without a drag, pro still holds the previous user value and that is
		// what gets sent.
		intent.putExtra("position", pro);
		intent.putExtra("flag", "seekbar");
		activity.startService(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_playMusic_play) {
			play();
		} else if (id == R.id.music_refresh_list_btn) {
			if (!isRefreshing)
				refreshMusic();
		} else if (id == R.id.btn_playMusic_previous) {
			previous();
		} else if (id == R.id.btn_playMusic_next) {
			next();
		} else if (id == R.id.btn_playMusic_playModle) {
			playModle();
		} else if (id == R.id.music_close) {
			// Order matters: stop the refresh task and pending list load, empty the shared list,
			// set state 10 and send it to the service, then unregister the receiver before
			// onMyDestroy drops it and broadcasts the end action.
			if (refreshTask != null && !refreshTask.isCancelled())
				refreshTask.cancel(true);
			if (handlerForRef != null)
				handlerForRef.removeCallbacks(runnable);
			clear();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			Constant.currentState = 10;
			checkPlayModle();
			startService();
			transaction.remove(this);
			if (receiver != null)
				activity.unregisterReceiver(receiver);
			onMyDestroy();
			transaction.commit();
			// Only the one-argument constructor sets closedListener.
			closedListener.closed();
		}
	}

	/*
	 * 切换播放方式：40 单曲循环，50 全部循环，60 随机
	 */
	private void playModle() {
		// Example: in mode 50 a tap shows random_selector and stores 60; a value other than 40, 50
		// or 60 leaves both icon and mode unchanged.
		switch (Constant.playModler) {
		case 40:
			btnPlayModle.setBackgroundResource(R.drawable.cycleall_selector);
			Constant.playModler = 50;
			break;
		case 50:
			btnPlayModle.setBackgroundResource(R.drawable.random_selector);
			Constant.playModler = 60;
			break;
		case 60:
			btnPlayModle.setBackgroundResource(R.drawable.cycleone_selector);
			Constant.playModler = 40;
			break;
		}
	}

	// 下一首
	private void next() {
		intent.putExtra("flag", "next");
		checkPlayModle();
		activity.startService(intent);
	}

	// 上一首
	private void previous() {
		intent.putExtra("flag", "previous");
		checkPlayModle();
		activity.startService(intent);
	}

	// 播放、暂停：10 停止，20 播放
	private void play() {
		// A state other than 10 or 20 stays as it is, but the "plopa" command is still sent.
		int currentState = Constant.currentState;
		switch (currentState) {
		case 10:
			Constant.currentState = 20;
			break;
		case 20:
			Constant.currentState = 10;
			break;
		}
		checkPlayModle();
		startService();
	}

	private void startService() {
		// Only the flag describes the command; the new state has already been written to
		// Constant.currentState.
		intent.putExtra("flag", "plopa");
		activity.startService(intent);
	}

	// 检查播放状态
	private void checkPlayModle() {
		// Values other than 10 and 20 leave the current icon in place.
		int currentState = Constant.currentState;
		switch (currentState) {
		case 10:
			btnPlay.setBackgroundResource(R.drawable.play_selector);
			break;

		case 20:
			btnPlay.setBackgroundResource(R.drawable.pause_selector);
			break;
		}
	}

	// 设置播放模式
	private void setPlayModle() {
		// Unlike playModle, this shows the icon of the stored mode without advancing it.
		switch (Constant.playModler) {
		case 40:
			btnPlayModle.setBackgroundResource(R.drawable.cycleone_selector);
			break;
		case 50:
			btnPlayModle.setBackgroundResource(R.drawable.cycleall_selector);
			break;
		case 60:
			btnPlayModle.setBackgroundResource(R.drawable.random_selector);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updataDisplay();
		// The start action is broadcast on every resume, while the matching end action is sent
		// only from onMyDestroy.
		sendStartMusic();
	}

	@Override
	public void onPause() {
		super.onPause();
		System.out.println("--------------onPause------------------ddddddddddddddddddddd");
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The first operation broadcast of any command is spent on firstTime(); the flag is
			// cleared even when the list is empty and nothing started, so that command never runs.
			if (intent.getAction().equals("com.garmevio.sport.music.operation")) {
				int cmd = intent.getIntExtra("musicOperation", 0);
				VDLog.e("sssssssssss", cmd + "");
				// 首次收到指令时播放第一首
				if (firstTime) {
					firstTime();
					firstTime = false;
					// 播放
				} else if (cmd == 5) {
					play();
					// 下一首
				} else if (cmd == 6) {
					next();
				} else if (cmd == 7) {
					previous();
				}
			} else {
				// The other registered action carries progress: curr moves the bar and time label,
				// and a flag of "updataDiaplay" also refreshes title, artist, total and the play
				// icon.
				int curr = intent.getIntExtra("curr", 0);
				seekBar.setProgress(curr);
				txCurrTime.setText(Util.toTime(curr));
				if (intent.getStringExtra("flag").equals("updataDiaplay")) {
					updataDisplay();
				}
			}
		}
	}

	private void sendStartMusic() {
		activity.sendBroadcast(new Intent("com.garmevio.sport.music.start"));
	}

	private void sendEndMusic() {
		activity.sendBroadcast(new Intent("com.garmevio.sport.music.end"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A user pick counts as the first start, so a later operation broadcast runs its command
		// instead of jumping to track 0.
		firstTime = false;
		Constant.currentArr = "all";
		Constant.currentIndex = position;

		// position indexes MusicData.allMusicList directly; the now-playing fields are filled
		// before the service is told to play that index.
		Constant.title = MusicData.allMusicList.get(position).getTitle();
		Constant.artist = MusicData.allMusicList.get(position).getArtist();
		Constant.duration = MusicData.allMusicList.get(position).getDuration();
		Constant.total = Util.toTime(MusicData.allMusicList.get(position).getDuration());
		Constant._data = MusicData.allMusicList.get(position).get_data();

		intent.putExtra("flag", "all");
		intent.putExtra("position", position);
		activity.startService(intent);
		// State 20 is written after the service call, and updataDisplay then switches the button
		// to the pause icon.
		Constant.currentState = 20;
		updataDisplay();
	}

	private void clear() {
		MusicData.allMusicList.clear();
	}

	private void scan() {
		Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath()));
		activity.sendBroadcast(intent);
	}

	private void refreshMusic() {
		if (refreshTask != null && !refreshTask.isCancelled())
			refreshTask.cancel(true);
		// A fresh task is made each time because an AsyncTask instance can execute only once.
		refreshTask = new RefreshMusicList();
		refreshTask.execute("");
		isRefreshing = true;
	}

	class RefreshMusicList extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A linear interpolator keeps the animation at a constant rate; it runs until
			// onPostExecute clears it.
			Animation operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.refush);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			btnResfrsh.startAnimation(operatingAnim);
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The shared list behind the adapter is cleared and rebuilt on the main thread, then
			// the adapter is notified.
			clear();
			musicData.initAllMusicList(activity);
			listAdapter.notifyDataSetChanged();
			btnResfrsh.clearAnimation();
			isRefreshing = false;
		}
	}

	public void firstTime() {
		// Does nothing once a track has started or while the list is empty; otherwise it repeats
		// onItemClick for position 0.
		if (MusicData.allMusicList.size() > 0 && firstTime) {
			firstTime = false;
			Constant.currentArr = "all";
			Constant.currentIndex = 0;

			Constant.title = MusicData.allMusicList.get(Constant.currentIndex).getTitle();
			Constant.artist = MusicData.allMusicList.get(Constant.currentIndex).getArtist();
			Constant.duration = MusicData.allMusicList.get(Constant.currentIndex).getDuration();
			Constant.total = Util.toTime(MusicData.allMusicList.get(Constant.currentIndex).getDuration());
			Constant._data = MusicData.allMusicList.get(Constant.currentIndex).get_data();

			intent.putExtra("flag", "all");
			intent.putExtra("position", 0);
			activity.startService(intent);
			Constant.currentState = 20;
			updataDisplay();
		}
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			// Rebuilds the shared list from scratch; the list view is re-laid out and notified
			// only when at least one track was found.
			clear();
			musicData.initAllMusicList(activity);
			if (MusicData.allMusicList.size() > 0) {
				musicListView.requestLayout();
				listAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Created with the fragment, so it is bound to the looper of the thread constructing it, which
	 * is where the runnable later runs.
	 */
	private Handler handlerForRef = new Handler();

	@Override
	public void onDestroy() {
		System.out.println("--------------onDestroy------------------ddddddddddddddddddddd");
		// Left without the close button: the receiver goes, and a new view registers it again.
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
			receiver = null;
			isRegreceiver = false;
		}
		super.onDestroy();
	}

	public void onMyDestroy() {
		System.out.println("--------------onMyDestroyonMyDestroy------------------ddddddddddddddddddddd");
		if (handlerForRef != null)
			handlerForRef.removeCallbacks(runnable);
		// After onClick has unregistered the receiver, nulling it keeps onDestroy from
		// unregistering it a second time.
		receiver = null;
		sendEndMusic();
		isRegreceiver = false;
	}

	@Override
	public void onDestroyView() {
		System.out.println("--------------onDestroyView------------------ddddddddddddddddddddd");
		super.onDestroyView();
	}

	public interface CloseMusicListener {
		public void closed();
	}

}
