/*
 * Entry screen of the discover section: it inflates four tiles and, through one click handler
 * keyed on view id, starts a screen for each tile. The plan and news screens get a newsType extra,
 * and the shop tile opens a web address in a browser.
 */
package com.garmevio.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmevio.activity.DiscoverPeoperActivity;
import com.garmevio.activity.NewsActivity;
import com.garmevio.activity.PlanNewsActivity;
import com.garmevio.activity.R;

/**
 * 发现首页
 *
 */
public class DiscoverFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View intitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each tile registers this fragment as its listener so onClick can switch on the clicked
		// id.
		view = inflater.inflate(R.layout.aidu_discover, container,false);
		view.findViewById(R.id.aidu_discover_near_div).setOnClickListener(this);
		view.findViewById(R.id.aidu_discover_plan_div).setOnClickListener(this);
		view.findViewById(R.id.aidu_discover_news_div).setOnClickListener(this);
		view.findViewById(R.id.aidu_discover_shop_div).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		Intent i ;
		switch(v.getId()){
		case R.id.aidu_discover_near_div://附近的人
			i =	new Intent(defaultActivity, DiscoverPeoperActivity.class);
			startActivity(i);
			break;
		case R.id.aidu_discover_plan_div: //活动
			i =	new Intent(defaultActivity, PlanNewsActivity.class);
			// The plan and news screens are told apart by this extra: 1 here, 2 for news.
			i.putExtra("newsType", 1);
			startActivity(i);
			break;
		case R.id.aidu_discover_news_div://新闻
			i =	new Intent(defaultActivity, NewsActivity.class);
			i.putExtra("newsType", 2);
			startActivity(i);
			break;
		case R.id.aidu_discover_shop_div://商城
			// An implicit VIEW intent with the BROWSABLE category lets any installed app that
			// handles web links open the shop address.
			Intent intent= new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri shopUri = Uri.parse("http://www.store.example");
			intent.setData(shopUri);
			intent.addCategory("android.intent.category.BROWSABLE");
			defaultActivity.startActivity(intent);
			break;
		}
	}
}
