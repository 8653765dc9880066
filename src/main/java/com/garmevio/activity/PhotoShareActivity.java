/*
 * Offers sharing of a photo whose path arrives in the filePathName extra. initView, an override
 * from InBaseActivity, inflates the layout and wires every button to onClick. Each platform button
 * opens OnekeyShare with that file and platform, and the OK and take-again buttons both just
 * finish the activity.
 */
package com.garmevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garmevio.activity.R;
import com.garmevio.callback.AiduShareContentCustomizeCallback;

public class PhotoShareActivity extends InBaseActivity implements OnClickListener{

	private String filePathName;
	
	@Override
	protected View initView(Bundle savedInstanceState) {

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.aidu_take_photo_share,null);
						
		view.findViewById(R.id.aidu_photo_share_qq).setOnClickListener(this);
		view.findViewById(R.id.aidu_photo_share_qzone).setOnClickListener(this);
			
		view.findViewById(R.id.aidu_photo_share_wx).setOnClickListener(this);
		view.findViewById(R.id.aidu_photo_share_wxpy).setOnClickListener(this);
		
		view.findViewById(R.id.aidu_photo_share_txwb).setOnClickListener(this);
		view.findViewById(R.id.aidu_photo_share_sina).setOnClickListener(this);
		
		view.findViewById(R.id.aidu_photo_ok).setOnClickListener(this);
		view.findViewById(R.id.aidu_take_photo_again).setOnClickListener(this); 		
		
		// The path is read once here and reused by every later share.
		filePathName = getIntent().getStringExtra("filePathName");
	

		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
    	
		switch(id){


			case R.id.aidu_photo_share_qq:
				showShare(true,QQ.NAME );
				break;
			case R.id.aidu_photo_share_qzone:
				showShare(true, QZone.NAME);
				break;
			case R.id.aidu_photo_share_wx:
				showShare(true, Wechat.NAME);
				break;
			case R.id.aidu_photo_share_wxpy:
				showShare(true, WechatMoments.NAME);		
				break;
			case R.id.aidu_photo_share_txwb:
				showShare(true, TencentWeibo.NAME);
				break;
			case R.id.aidu_photo_share_sina:
				showShare(true, SinaWeibo.NAME);
				break;

			case R.id.aidu_photo_ok:
			case R.id.aidu_take_photo_again : finish(); break;
		}

	}

	/**
	 * Sets the platform only when one is given, then adds the image path and the custom content
	 * callback before showing the share UI.
	 */
	private void showShare(boolean silent, String platform){


		OnekeyShare oks = new OnekeyShare();

		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setImagePath(filePathName);//确保SDcard下面存在此张图片
		oks.setShareContentCustomizeCallback(new AiduShareContentCustomizeCallback());
		oks.show(PhotoShareActivity.this);			
		
	}
}
