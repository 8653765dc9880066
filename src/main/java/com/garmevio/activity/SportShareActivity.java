/*
 * Shows the totals of one workout and lets the user share the whole screen to one of five social
 * platforms. initView fills the summary from the SportDataItem extra and registers this activity
 * as the click listener of each share button. onClick maps the pressed button to a platform name,
 * and showShare opens the ShareSDK share UI for that platform.
 */
package com.garmevio.activity;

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
import com.galnebex.ble.entity.SportDataItem;

public class SportShareActivity extends InBaseActivity implements
		View.OnClickListener {

	private TextView totalKmTV;
	private TextView totalStepsTV;
	private TextView totalCalTV;
	private TextView speedTV;
	private TextView allTimeTV;

	@Override
	protected View initView(Bundle savedInstanceState) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.aidu_sport_share, null);

		totalKmTV = (TextView) view.findViewById(R.id.aidu_sport_share_km);
		totalStepsTV = (TextView) view
				.findViewById(R.id.aidu_sport_share_steps);
		totalCalTV = (TextView) view.findViewById(R.id.aidu_sport_totalcal);
		speedTV = (TextView) view.findViewById(R.id.aidu_sport_share_speed);
		allTimeTV = (TextView) view.findViewById(R.id.aidu_sport_share_alltime);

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
		SportDataItem sportDataItem = (SportDataItem) intent.getExtras()
				.getSerializable("sportDataItem");
		
		
		// Sex defaults to 1 when the extra is absent; only 0 swaps in the female picture, and
		// otherwise the layout's image stays.
		int sex = intent.getIntExtra("sex", 1);
		if(sex == 0){
			ImageView shareSexIV = (ImageView) view.findViewById(R.id.aidu_share_sex);
			shareSexIV.setBackgroundResource(R.drawable.sport_share_female);
		}
		
		// Without the extra, the text views keep their layout text.
		if (sportDataItem != null) {
			double distance = sportDataItem.getDistance();
			totalKmTV.setText(CommUtils.formatFloat(distance));
			totalStepsTV.setText(sportDataItem.getSteps() + "");
			totalCalTV.setText(CommUtils.formatFloat1(sportDataItem
					.getCalorie()));
			allTimeTV.setText(CommUtils.formatFloat(sportDataItem.displayTime()));
			speedTV.setText(CommUtils.formatFloat(sportDataItem.speed()));
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		// Each button id maps to exactly one platform; a click from any other view matches no case
		// and does nothing.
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
	 * The image handed to OnekeyShare is the window's decor view, so the whole visible screen is
	 * shared. The platform is preset only when it is non-null, and the custom callback is attached
	 * before show opens the share UI.
	 */
	private void showShare(boolean silent, String platform) {

		OnekeyShare oks = new OnekeyShare();

		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 分享界面图片
		oks.setViewToShare(this.getWindow().getDecorView());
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

}
