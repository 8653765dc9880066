/*
 * Shows a fixed screen: initView inflates the aidu_setting_soft_introduce layout into the
 * inherited view field and returns it, with no other setup.
 */
package com.garmevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 软件简介
 */
public class SoftIntroduceActivity extends InBaseActivity {

	@Override
	protected View initView(Bundle savedInstanceState) {
		view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aidu_setting_soft_introduce, null);
		return view;
	}
}
