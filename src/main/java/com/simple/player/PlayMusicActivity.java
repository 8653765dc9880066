/*
 * Runs the now-playing screen and sends playback commands to MediaPlayerService for play/pause,
 * previous, next, seeking and picking a song from the list. Each control puts a "flag" extra, plus
 * "position" where needed, on one reused Intent and calls startService. Playback state is shared
 * through static fields of Constant, which this activity reads to draw its views and writes when
 * the user toggles state or picks a song. While resumed, a receiver listens for ACTION_UPDATE
 * broadcasts to move the seek bar and redraw the screen.
 */
package com.simple.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.simple.player.adapter.AllMusicAdapter;
import com.simple.player.music.data.MusicData;
import com.simple.player.service.MediaPlayerService;
import com.simple.player.util.Constant;
import com.simple.player.util.Util;

public class PlayMusicActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageButton btnBack;
	private Button btnPlay, btnPrevious, btnNext, btnPlayModle;
	private TextView txTitle, txArtist, txCurrTime, txTotal;
	
	private SeekBar seekBar;
	/**
	 * Last seek position dragged by the user; it is sent when the drag ends, so a touch with no
	 * movement sends the previous value, which starts at 0.
	 */
	private int pro;
	private ListView musicListView;
	private AllMusicAdapter listAdapter;
	/**
	 * Built once in init and reused for every command, so extras such as "position" stay on it for
	 * later requests; only "flag" tells the service which command is meant.
	 */
	private Intent intent;
	private MusicData musicData;
	/**
	 * Exists only between onResume and onPause, so broadcasts arriving while the screen is hidden
	 * are not received.
	 */
	private MyReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature, because Android accepts window features only before
		// the content view is set.
		setContentView(R.layout.playmusic);

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		this.seekBar = (SeekBar) this.findViewById(R.id.sb_playmusic_sb);
		this.seekBar.setOnSeekBarChangeListener(this);
		this.txTitle = (TextView) this.findViewById(R.id.tx_playMusic_title);
		this.txArtist = (TextView) this.findViewById(R.id.tx_playMusic_artist);
		this.txCurrTime = (TextView) this.findViewById(R.id.tx_playMusic_currTime);
		this.txTotal = (TextView) this.findViewById(R.id.tx_playMusic_total);
		this.btnBack = (ImageButton) this.findViewById(R.id.btn_playMusic_back);
		this.btnPrevious = (Button) this.findViewById(R.id.btn_playMusic_previous);
		this.btnPlay = (Button) this.findViewById(R.id.btn_playMusic_play);
		this.btnNext = (Button) this.findViewById(R.id.btn_playMusic_next);
		this.btnPlayModle = (Button) this.findViewById(R.id.btn_playMusic_playModle);
		this.musicListView = (ListView) this.findViewById(R.id.music_list);
		this.listAdapter = new AllMusicAdapter(this);
		this.musicListView.setAdapter(listAdapter);
		// A cache color hint of 0 is transparent, so the list background stays visible while
		// scrolling.
		this.musicListView.setCacheColorHint(0);
		this.musicListView.setSelector(R.drawable.list_item_natural);
		this.musicListView.setOnItemClickListener(this);
		
		
		this.btnBack.setOnClickListener(this);
		this.btnPrevious.setOnClickListener(this);
		this.btnPlay.setOnClickListener(this);
		this.btnNext.setOnClickListener(this);
		this.btnPlayModle.setOnClickListener(this);
		
		// Sets both button icons from the Constant state left by earlier screens, before any
		// broadcast arrives.
		this.checkPlayModle();
		this.setPlayModle();
		this.musicData = new MusicData();
		this.intent = new Intent(this,MediaPlayerService.class);	
	}
	
	
	/**
	 * 更新界面
	 */
	private void updataDisplay() {
		// Max and progress share the unit Util.toTime takes, so the seek bar position and the time
		// text match.
		this.seekBar.setMax(Constant.duration);
		this.seekBar.setProgress(Constant.seekBarCurr);
		this.txTitle.setText(Constant.title);
		this.txArtist.setText(Constant.artist);
		this.txTotal.setText(Constant.total);
		this.txCurrTime.setText(Util.toTime(Constant.seekBarCurr));
		this.checkPlayModle();
	}

	/**
	 * seekBar的onProgressChanged回调函数
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Programmatic updates from the receiver also fire this callback; filtering on fromUser
		// keeps them from overwriting the dragged position.
		if (fromUser) {
			this.pro = progress;
		}
	}

	/**
	 * seekBar的onStartTrackingTouch回调函数
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * seekBar的onStopTrackingTouch回调函数
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		this.intent.putExtra("position", pro);
		this.intent.putExtra("flag", "seekbar");
		startService(intent);
	}
	
	/**
	 * onclick回调函数
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_playMusic_play:
			this.play();
			break;
		case R.id.btn_playMusic_back:
			// The back button does not leave the screen; it reloads the song list.
			this.refreshMusic();
			break;
		case R.id.btn_playMusic_previous:
			this.previous();
			break;
		case R.id.btn_playMusic_next:
			this.next();
			break;
		case R.id.btn_playMusic_playModle:
			this.playModle();
			break;
		default:
			break;
		}
	}
	/**
	 * PlayModle切换
	 */
	private void playModle() {
		// Steps the mode 40 to 50 to 60 and back to 40, and shows the icon of the new mode, using
		// the same mapping as setPlayModle (50 is cycleall, 60 is random, 40 is cycleone); any
		// other value leaves both unchanged.
		switch (Constant.playModler) {
		case 40:
			this.btnPlayModle.setBackgroundResource(R.drawable.cycleall_selector);
			Constant.playModler = 50;
			break;
		case 50:
			this.btnPlayModle.setBackgroundResource(R.drawable.random_selector);
			Constant.playModler = 60;
			break;
		case 60:
			this.btnPlayModle.setBackgroundResource(R.drawable.cycleone_selector);
			Constant.playModler = 40;
			break;
		default:
			break;
		}
	}

	/**
	 * 下一首
	 */
	private void next() {
		this.intent.putExtra("flag", "next");
		startService(intent);
	}
	
	/**
	 * 上一首
	 */
	private void previous() {
		this.intent.putExtra("flag", "previous");
		startService(intent);
	}
	/**
	 * play || pause 播放功能
	 */
	private void play() {
		// Swaps 10 and 20; the button icon follows checkPlayModle, which shows play_selector for
		// 10 and pause_selector for 20.
		switch (Constant.currentState) {
		case 10:
			Constant.currentState = 20;
			break;
		case 20:
			Constant.currentState = 10;
			break;
		default:
			break;
		}
		this.checkPlayModle();
		// The new Constant.currentState is already stored when the service is started.
		this.startService();
	}
	
	/**
	 * 启动service
	 */
	private void startService() {
		this.intent.putExtra("flag", "plopa");
		startService(intent);
	}
	/**
	 * 判断Play || Pasue按钮状态
	 */
	private void checkPlayModle() {
		switch (Constant.currentState) {
		case 10:
			this.btnPlay.setBackgroundResource(R.drawable.play_selector);
			break;
		case 20:
			this.btnPlay.setBackgroundResource(R.drawable.pause_selector);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 更新播放模式图标
	 */
	private void setPlayModle() {
		switch (Constant.playModler) {
		case 40:
			this.btnPlayModle.setBackgroundResource(R.drawable.cycleone_selector);
			break;
		case 50:
			this.btnPlayModle.setBackgroundResource(R.drawable.cycleall_selector);
			break;
		case 60:
			this.btnPlayModle.setBackgroundResource(R.drawable.random_selector);
			break;
		default:
			break;
		}
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		this.updataDisplay();
		this.receiver = new MyReceiver();
		/*
		 * 动态注册广播接受者，接收来自服务的消息
		 */
		IntentFilter filter = new IntentFilter(MediaPlayerService.ACTION_UPDATE);
		// Registered after updataDisplay, so the screen first shows the stored state and later
		// broadcasts only update it.
		this.registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(receiver);
		receiver = null;
	}

	/**
	 * 内部类  接受广播
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
				// A missing "curr" extra moves the seek bar to 0.
				int curr = intent.getIntExtra("curr", 0);
				seekBar.setProgress(curr);
				txCurrTime.setText(Util.toTime(curr));
				
				String flag = intent.getStringExtra("flag");
				// Only this flag triggers a full redraw of title, artist, duration and icons;
				// other broadcasts update just the time.
				if(flag.equals("updataDiaplay")){
					updataDisplay();
				}
				
		}
		
	}



	/**
	 * 异步加载所有音乐文件
	 */
	class RefreshMusicList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The list behind the adapter is emptied and reloaded on the UI thread, then the
			// adapter is told about it.
			clear();
			musicData.initAllMusicList(PlayMusicActivity.this);
			listAdapter.notifyDataSetChanged();
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Copies the picked song from MusicData.allMusicList into Constant before starting the
		// service, so updataDisplay at the end shows the new song at once.
		Constant.currentArr = "all";
		Constant.currentIndex = position;
		Constant.title = MusicData.allMusicList.get(position).getTitle();
		Constant.artist = MusicData.allMusicList.get(position).getArtist();
		Constant.duration = MusicData.allMusicList.get(position).getDuration();
		Constant.total = Util.toTime(MusicData.allMusicList.get(position).getDuration());
		Constant._data = MusicData.allMusicList.get(position).get_data();
		// "position" is the list index, which matches the index in allMusicList because the
		// adapter shows that list.
		this.intent.putExtra("flag", "all");
		this.intent.putExtra("position", position);
		startService(this.intent);
		this.updataDisplay();
		
	}
	
	private void clear() {
		MusicData.allMusicList.clear();
	}


	// 扫描SD卡的广播
	@SuppressWarnings("unused")
	private void scan() {
		Intent intent = new Intent(
				Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath()));
		this.sendBroadcast(intent);
	}
	/**
	 * 刷新歌曲
	 */
	private void refreshMusic() {
		// The reload happens in onPostExecute, which Android runs on the UI thread after
		// doInBackground returns.
		new RefreshMusicList().execute("");
	}

}
