/*
 * Fills rows of the today-sport layout from a list of sport data items, showing title, time span,
 * step count, distance, calories and a type icon. The list arrives through myNotifyData, which
 * keeps the given reference and repaints the list view. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag, and distance and calories are turned into text by two
 * CommUtils formatting helpers.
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
import com.garmevio.common.utils.CommUtils;
import com.galnebex.ble.entity.SportDataItem;

import java.util.ArrayList;
import java.util.List;

public class SportDataItemAdapter extends BaseAdapter {
	private Context context;
	
	private List<SportDataItem> listData = new ArrayList<SportDataItem>(); 
	
	 
	
	public SportDataItemAdapter(Context context) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.aidu_today_sport_item, null);
			holder.titleName =  (TextView)convertView.findViewById(R.id.aidu_sport_data_item_title); 
			holder.time =  (TextView)convertView.findViewById(R.id.aidu_sport_data_item_time);    
			holder.steps =  (TextView)convertView.findViewById(R.id.aidu_sport_data_item_steps);   
			holder.distance =  (TextView)convertView.findViewById(R.id.aidu_sport_data_item_km);
			holder.cal =  (TextView)convertView.findViewById(R.id.aidu_sport_data_item_cal); 
			holder.sportType=(ImageView)convertView.findViewById(R.id.aidu_sport_data_item_type);
			
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SportDataItem item= listData.get(position); 
		holder.titleName.setText(item.getTileName());  
		holder.time.setText(item.displayBengTime() + "-" + item.displayEndTime());
		// String.valueOf is needed because setText with a bare int would be read as a string
		// resource id.
		holder.steps.setText(String.valueOf(item.getSteps()));
		
		holder.distance.setText(CommUtils.formatFloat(item.getDistance()));
		holder.cal.setText(CommUtils.formatFloat1(item.getCalorie()));
		
		// 1: walking, 5: running
		if(item.getSportType()==1){
			holder.sportType.setImageResource(R.drawable.sport_item_walk_ico);
		}else if(item.getSportType()==5){
			holder.sportType.setImageResource(R.drawable.sport_item_run_ico);
		}else{
			// Clearing the image matters for recycled rows: without it, a row reused for another
			// sport type would keep the previous walk or run icon.
			holder.sportType.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	
	public void myNotifyData(List<SportDataItem> listData) {
		// A null list is ignored, so the current rows stay.
		if (listData != null) {
			this.listData = listData;
			this.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Returns the live list, not a copy; edits made through it reach the screen only after
	 * notifyDataSetChanged.
	 */
	public List<SportDataItem> getListData(){
		return listData;
	}

	
	private static class ViewHolder {
		TextView  titleName;
		TextView  steps;
		TextView  time;
		TextView  distance;
		TextView  cal;
		ImageView sportType;
	}
}
