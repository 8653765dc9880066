package com.garmevio.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.garmevio.activity.R;
import com.galnebex.popup.BasePopupWindow;

/**
 * 照片分享: one button per platform (QQ, QZone, WeChat, WeChat Moments, Tencent Weibo,
 * Sina Weibo). Each click goes to the caller's listener and closes the window; cancel only
 * closes it.
 */
public class SharePhotoPopupWindow extends BasePopupWindow implements OnClickListener {

	private OnClickListener itemsOnClick;

	public SharePhotoPopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		this.itemsOnClick = itemsOnClick;

		View view = LayoutInflater.from(context).inflate(R.layout.aidu_share_photo_dialog, null);
		view.findViewById(R.id.aidu_photo_share_qq).setOnClickListener(this);
		view.findViewById(R.id.aidu_photo_share_qzone).setOnClickListener(this);
		view.findViewById(R.id.aidu_photo_share_wx).setOnClickListener(this);
		view.findViewById(R.id.aidu_photo_share_wxpy).setOnClickListener(this);
		view.findViewById(R.id.aidu_photo_share_txwb).setOnClickListener(this);
		view.findViewById(R.id.aidu_photo_share_sina).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);

		setBottomContent(view);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_cancel) {
			itemsOnClick.onClick(v);
		}
		dismiss();
	}
}
