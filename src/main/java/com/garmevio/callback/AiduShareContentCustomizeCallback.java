package com.garmevio.callback;

import com.garmevio.activity.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

/**
 * The share screens hand over a picture only; this adds the app's name as its text.
 */
public class AiduShareContentCustomizeCallback implements ShareContentCustomizeCallback {

	@Override
	public void onShare(Platform platform, ShareParams paramsToShare) {
		if (platform != null) {
			paramsToShare.setText(platform.getContext().getString(R.string.app_name));
		}
	}
}
