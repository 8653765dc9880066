/*
 * Stand-in for the ShareSDK sign-in and sharing service, written for this project.
 * Called by OnekeyShare.show before the content goes out, to fit it to the platform.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;

public interface ShareContentCustomizeCallback {

	/** platform is null when no platform was set. */
	void onShare(Platform platform, ShareParams paramsToShare);
}
