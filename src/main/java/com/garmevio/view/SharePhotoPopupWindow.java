package com.garmevio.view;

import android.app.Activity;
import android.view.View.OnClickListener;

import com.garmevio.activity.R;
import com.galnebex.popup.BasePopupWindow;

/**
 * 照片分享: one button per platform (QQ, QZone, WeChat, WeChat Moments, Tencent Weibo,
 * Sina Weibo). Each click goes to the caller's listener and closes the window; cancel only
 * closes it.
 */
public class SharePhotoPopupWindow extends BasePopupWindow {

	public SharePhotoPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		setBottomButtons(context, R.layout.aidu_share_photo_dialog, itemsOnClick, R.id.aidu_photo_share_qq,
				R.id.aidu_photo_share_qzone, R.id.aidu_photo_share_wx, R.id.aidu_photo_share_wxpy,
				R.id.aidu_photo_share_txwb, R.id.aidu_photo_share_sina);
	}
}
