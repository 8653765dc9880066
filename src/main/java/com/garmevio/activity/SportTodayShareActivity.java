/*
 * Builds a shareable card of today's activity: the user photo, the nickname with the date, and the
 * steps, calories and distance, on a background chosen by the stored sex. User details come from
 * SharedPreferences and the day's totals from the SportDayData extra. The photo comes from
 * ImageCache, or else is downloaded asynchronously. Each share button maps to one platform, but
 * only the card container is shared, and onDestroy cancels a pending photo download.
 */
package com.garmevio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.garmevio.callback.AiduShareContentCustomizeCallback;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.model.UserInfo;
import com.galnebex.ble.entity.SportDayData;
import com.galnebex.cache.ImageCache;
import com.galnebex.http.ImageDownload;
import com.galnebex.listener.ImageCallbackListener;
import com.galnebex.utils.StringUtils;

public class SportTodayShareActivity extends InBaseActivity implements
		View.OnClickListener {

	private ImageView photoIM;
	private ImageView shareBgIM;
	private TextView nameDateTV;
	private TextView stepsTV;
	private TextView calTV;
	private TextView distanceTV;

	/**
	 * Read from SharedPreferences in initView; it supplies the sex, photo URL, user id and
	 * nickname.
	 */
	protected UserInfo userInfo;

	/**
	 * Pending photo download; it stays null when the photo was cached or there is no URL, and
	 * onDestroy cancels it.
	 */
	private ImageDownload imgDownload;

	@SuppressLint("NewApi")
	@Override
	protected View initView(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.aidu_sport_today_share, null);

		photoIM = (ImageView) view
				.findViewById(R.id.aidu_sport_today_share_user_photo);
		nameDateTV = (TextView) view
				.findViewById(R.id.aidu_sport_today_share_name_date);
		shareBgIM = (ImageView) view
				.findViewById(R.id.aidu_sport_today_share_bg);
		stepsTV = (TextView) view.findViewById(R.id.aidu_sport_today_share_steps);
		calTV = (TextView) view.findViewById(R.id.aidu_sport_today_share_cal);
		distanceTV = (TextView) view.findViewById(R.id.aidu_sport_today_share_distance);
		/*
		 * 接受参数
		 */
		userInfo = new SharedPreferencesUtils().local2UserInfo(this);
		// Sex 1 switches to the male background; null or any other value keeps the layout's
		// background.
		if(userInfo.getSex() != null && userInfo.getSex() == 1){
			shareBgIM.setImageDrawable(getResources().getDrawable(R.drawable.aidu_sport_today_share_bg_m));
		}
		
		view.findViewById(R.id.aidu_sport_share_qq_btn).setOnClickListener(
				this);

		view.findViewById(R.id.aidu_sport_share_wx_btn).setOnClickListener(
				this);

		view.findViewById(R.id.aidu_sport_share_sina_btn).setOnClickListener(
				this);

		view.findViewById(R.id.aidu_sport_share_tw_btn).setOnClickListener(
				this);

		view.findViewById(R.id.aidu_sport_share_fb_btn).setOnClickListener(
				this);

		Intent intent = getIntent();
		SportDayData currentDisplayData = (SportDayData) intent.getExtras()
				.getSerializable("currentDisplayData");
		// Without the extra nothing below runs, so the photo and the texts keep their layout
		// defaults.
		if(currentDisplayData != null){
			String imgUrl = userInfo.getImageUrl();
			if (imgUrl != null && !"".equals(imgUrl)) {
				// The cache key is the URL passed through StringUtils.changeCode, not the raw URL.
				Bitmap bitMap = ImageCache.getInstance().get(StringUtils.changeCode(imgUrl));
				if (bitMap == null) {
					imgDownload = new ImageDownload(new ImageCallbackListener() {
						@Override
						public void imageLoaded(Bitmap b, Object imageView) {
							// A failed download delivers a null bitmap, and the default photo is
							// shown instead.
							if (b == null) {
								photoIM.setImageResource(R.drawable.user_default_photo);
							} else {
								photoIM.setImageBitmap(b);
							}
						}
					});

					imgDownload
							.execute(imgUrl, userInfo.getUserId(), "LRU");

				} else {
					photoIM.setImageBitmap(bitMap);
				}
			}
			
			// Shows the nickname and the stored date joined by " @ ".
			nameDateTV.setText(userInfo.getNickName() +" @ "+currentDisplayData.getDate());
			stepsTV.setText(currentDisplayData.getSteps() + "");
			// Calories and distance go through formatFloat, while steps are shown as the plain
			// integer text.
			calTV.setText(CommUtils.formatFloat(currentDisplayData
					.getTotalCal()));
			distanceTV.setText(CommUtils.formatFloat(currentDisplayData
					.getTotalDistance()));

		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aidu_sport_share_qq_btn:
			showShare(true, QQ.NAME);
			break;
		case R.id.aidu_sport_share_wx_btn:
			showShare(true, Wechat.NAME);
			break;
		case R.id.aidu_sport_share_sina_btn:
			showShare(true, SinaWeibo.NAME);
			break;
		case R.id.aidu_sport_share_tw_btn:
			showShare(true, Twitter.NAME);
			break;
		case R.id.aidu_sport_share_fb_btn:
			showShare(true, Facebook.NAME);
			break;
		}
	}

	/**
	 * Shares only the aidu_sport_share_div container rather than the whole window; the platform
	 * handling and the callback work as in the button mapping above.
	 */
	private void showShare(boolean silent, String platform) {

		OnekeyShare oks = new OnekeyShare();

		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 分享界面图片
		oks.setViewToShare(this.findViewById(R.id.aidu_sport_share_div));
		oks.setShareContentCustomizeCallback(new AiduShareContentCustomizeCallback());

		// 启动分享GUI
		oks.show(this);

	}

	/**
	 * Forces the decor view to the full display size, turns on its drawing cache and builds a
	 * bitmap from that cache.
	 */
	private Bitmap shot() {

		View view = getWindow().getDecorView();

		Display display = getWindowManager().getDefaultDisplay();

		view.layout(0, 0, display.getWidth(), display.getHeight());

		view.setDrawingCacheEnabled(true);

		return Bitmap.createBitmap(view.getDrawingCache());
	}
	@Override
	protected void onDestroy() {
		// Cancels the download if it has not already been cancelled, before the base class
		// teardown runs.
		if (imgDownload != null && !imgDownload.isCancelled()) {
			imgDownload.cancel(true);
		}
		super.onDestroy();

	}

}
