/*
 * Shows the app's version name, read from the package manager, in the about screen's text view.
 */
package com.garmevio.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class SoftAboutActivity extends InBaseActivity {

	private TextView versionTV;
	@Override
	protected View initView(Bundle savedInstanceState) {
		view=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aidu_setting_soft_about,null);
		versionTV=(TextView) view.findViewById(R.id.aidu_soft_about_version);
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String versionCurrent = info.versionName;
			versionTV.setText(versionCurrent);
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package is not found, the text view keeps its layout text and only
			// the stack trace is printed.
			e.printStackTrace();
		}
		return view;
	}
	

}
