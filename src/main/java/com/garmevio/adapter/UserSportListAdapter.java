/*
 * Shows one user's sport records as rows of the user-detail layout, copying date, distance, steps,
 * speed and calories from each UserSportDetail straight into text views. Data comes in through
 * mynotifyData, which keeps the given list reference and repaints. Recycled rows carry their
 * ViewHolder in the view tag, so child views are looked up only once per row.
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
import com.garmevio.model.UserSportDetail;

import java.util.ArrayList;
import java.util.List;

public class UserSportListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Empty until mynotifyData runs, so the list shows no rows at first.
	 */
	private List<UserSportDetail> list=new ArrayList<UserSportDetail>();
	
	public UserSportListAdapter(Context context) {
		this.context=context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.aidu_discover_user_detail_item,
					null);
			holder.sportType=(ImageView)convertView.findViewById(R.id.aidu_user_detai_sport_type);
			holder.date=(TextView)convertView.findViewById(R.id.aidu_user_detai_sport_date);
			holder.distance=(TextView)convertView.findViewById(R.id.aidu_user_detai_sport_distance);
			holder.steps=(TextView)convertView.findViewById(R.id.aidu_user_detai_sport_steps);
			holder.speed=(TextView)convertView.findViewById(R.id.aidu_user_detai_sport_speed);
			holder.kcal=(TextView)convertView.findViewById(R.id.aidu_user_detai_sport_kcal);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position indexes the current list and must stay below getCount, which the list view
		// keeps to when asking for rows.
		UserSportDetail sport=list.get(position);
		
		holder.date.setText(sport.getDate());
		holder.distance.setText(sport.getDistance());
		holder.steps.setText(sport.getSteps());
		holder.speed.setText(sport.getSpeed());
		holder.kcal.setText(sport.getKcal());
		
		return convertView;
	}
	
	public void mynotifyData(List<UserSportDetail> listData) {
		
		this.list = listData;
		// notifyDataSetChanged makes the list view call getCount and getView again for the new
		// data.
		this.notifyDataSetChanged();
	} 
	
	private class ViewHolder{
		ImageView sportType;
		TextView date;
		TextView distance;
		TextView steps;
		TextView speed;
		TextView kcal;
	}

}
