package com.garmevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnebex.http.HttpClientUtil;

/**
 * 网页浏览: shows the page named by the extra "webUrl" (a news article), on the server set
 * in HttpClientUtil.
 */
public class BrowseActivity extends InBaseActivity {

	private WebView browseView;

	@Override
	protected View initView(Bundle savedInstanceState) {
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aidu_browse_activity, null);
		browseView = (WebView) view.findViewById(R.id.aidu_browse);
		// links open here, not in another browser
		browseView.setWebViewClient(new WebViewClient());
		browseView.loadUrl(HttpClientUtil.url(getIntent().getStringExtra("webUrl")));
		return view;
	}
}
