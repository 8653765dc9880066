/*
 * Shows the photo whose path comes in the filePathName extra and lets the user keep it, delete it
 * or share it. The share button opens a SharePhotoPopupWindow that gets this activity as its click
 * listener. The platform buttons in that popup therefore land in the same onClick as the
 * activity's own buttons. Each platform case calls showShare, which configures OnekeyShare for
 * that platform and the photo file.
 */
package com.garmevio.activity;

import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.garmevio.activity.R;
import com.garmevio.callback.AiduShareContentCustomizeCallback;
import com.garmevio.common.Effect_Click;
import com.garmevio.view.SharePhotoPopupWindow;
import com.galnebex.util.DisplayUtil;

import java.io.File;

public class PhotoPreviewActivity extends Activity implements OnClickListener{
	
	private ImageButton saveBtn;
	private ImageButton shareBtn;
	private ImageButton delBtn;
	
	private ImageView previewIV; 
	
	private String filePathName;

	SharePhotoPopupWindow sharePopup;
	Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.aidu_take_photo_preview);
		previewIV = (ImageView)findViewById(R.id.aidu_take_photo_preview);
		
		Point p = DisplayUtil.getScreenMetrics(this);
       
        // Only a screen reporting exactly 1080x1776 gets FIT_CENTER scaling; every other size
        // keeps the layout's scale type.
        if(p.x == 1080 && p.y == 1776){
        
        	previewIV.setScaleType(ScaleType.FIT_CENTER);
        }
		
		saveBtn = (ImageButton)findViewById(R.id.aidu_take_photo_save);
		saveBtn.setOnClickListener(this);
		saveBtn.setOnTouchListener(Effect_Click.getInstance());
		
		shareBtn = (ImageButton)findViewById(R.id.aidu_take_photo_share);
		shareBtn.setOnClickListener(this);
		shareBtn.setOnTouchListener(Effect_Click.getInstance());
		
		delBtn = (ImageButton)findViewById(R.id.aidu_take_photo_del);
		delBtn.setOnClickListener(this);
		delBtn.setOnTouchListener(Effect_Click.getInstance());
		
	    filePathName = getIntent().getStringExtra("filePathName");
		
	    uri = Uri.fromFile(new File( filePathName));
	    previewIV.setImageURI(uri);
	    
	    sharePopup = new SharePhotoPopupWindow(this, this);
	
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		switch(id){

	
			case R.id.aidu_photo_share_qq:
				showShare(true, QQ.NAME);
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
				
			// Save only closes the screen; the photo file is left where it is.
			case R.id.aidu_take_photo_save : finish(); break;
			
			case R.id.aidu_take_photo_share :						
			
			   sharePopup.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);		
				break ;
				
			case R.id.aidu_take_photo_del: 
				
				// Delete removes the file if it exists, then the MediaStore images row whose _data
				// column matches the path, so gallery listings drop it, and closes the screen.
				File file = new File(filePathName);			
				
				if (file.isFile() && file.exists()) {  
			        file.delete();  
				}
				getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{filePathName});
				finish(); 
			
				break;
			case R.id.aidu_take_photo_again : finish(); break;
		}
	}


	/**
	 * Builds a OnekeyShare for the photo file, restricts it to the given platform when one is
	 * passed, and attaches the shared content callback before showing it.
	 */
	private void showShare(boolean silent, String platform){
		
			OnekeyShare oks = new OnekeyShare();
	
			if (platform != null) {
				oks.setPlatform(platform);
			}
		
			oks.setImagePath(filePathName);//确保SDcard下面存在此张图片
			oks.setShareContentCustomizeCallback(new AiduShareContentCustomizeCallback());
		
			oks.show(PhotoPreviewActivity.this);			
	}
}
