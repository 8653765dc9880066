/*
 * Binds a list of sleep segments to rows of the today-sleep layout, each row showing an icon and
 * title picked from the segment's status plus its start and end time. Callers swap in a new list
 * with myNotifyData, which repaints the list view, and getView reuses recycled rows through a
 * ViewHolder stored in each row's tag.
 */
package com.garmevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevio.activity.R;
import com.galnebex.ble.entity.SleepItem;

import java.util.ArrayList;
import java.util.List;

public class SleepStatusItemAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * Starts empty so getCount returns 0 before any data arrives; myNotifyData replaces this
	 * reference rather than copying, so later changes to the caller's list show up here.
	 */
	private List<SleepItem> listData = new ArrayList<SleepItem>(); 
	
	 
	
	public SleepStatusItemAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() { 
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views; a recycled row gets the same
		// holder back from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.aidu_today_sleep_status_item, null);
			holder.statusImage =  (ImageView)convertView.findViewById(R.id.aidu_today_sleep_img);
			holder.titleName =  (TextView)convertView.findViewById(R.id.aidu_today_sleep_title);
			holder.time =  (TextView)convertView.findViewById(R.id.aidu_today_sleep_time);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SleepItem item = listData.get(position);
		
		int status = item.getStatus();
		if(status==1){//深度睡眠
			holder.statusImage.setImageResource(R.drawable.today_sleep_deep);
			holder.titleName.setText(R.string.aidu_deep_sleep);
		}else if(status==2){//浅睡
			holder.statusImage.setImageResource(R.drawable.today_sleep_light);
			holder.titleName.setText(R.string.aidu_light_sleep);
		}else {//清醒
			holder.statusImage.setImageResource(R.drawable.today_sleep_wake);
			holder.titleName.setText(R.string.aidu_wake_sleep);
		}
		
		holder.time.setText(item.getStartTime() + "-" + item.getEndTime());
		
		return convertView;
	}
	
	
	public void myNotifyData(List<SleepItem> listData) {
		// A null list is ignored, so the current rows stay as they are.
		if (listData != null) {
			this.listData = listData;
			this.notifyDataSetChanged();
		}
	}
	
	
	public List<SleepItem> getListData(){
		return listData;
	}

	
	private static class ViewHolder {
		ImageView statusImage;
		TextView  titleName;
		TextView  time;
	}
}
