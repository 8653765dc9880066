/*
 * Shows discovered users as rows with avatar, name, sex icon, last-sport text and hobby, loading
 * avatars either from the shared ImageCache or through an ImageDownload task. The adapter
 * registers itself as the list's scroll listener in its constructor. The scroll state decides
 * whether a finished download may touch a view: a download that lands while the list is scrolling
 * is not shown, and the return to idle triggers a rebind of the rows. onScroll records the visible
 * index range in two fields.
 */
package com.garmevio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevio.activity.R;
import com.garmevio.common.utils.CommUtils;
import com.garmevio.model.DiscoverUser;
import com.galnebex.cache.ImageCache;
import com.galnebex.http.ImageDownload;
import com.galnebex.listener.ImageCallbackListener;
import com.galnebex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	 
	private Context context;
	private List<DiscoverUser> list=new ArrayList<DiscoverUser>();
	/**
	 * Holds only the most recently started download; each new task overwrites it, so onDestroy can
	 * cancel at most that one.
	 */
	private ImageDownload imgDownload;
	/**
	 * Set by onScrollStateChanged and read in the download callbacks.
	 */
	private boolean isScrolling = false;
	
	int _start_index=0;
	int _end_index=0;
	
	/**
	 * Replaces any scroll listener already set on lv, since an AbsListView holds only one.
	 */
	public UserListAdapter(Context context,AbsListView lv) {
		this.context=context;
		lv.setOnScrollListener(this);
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
			convertView = inflater.inflate(R.layout.aidu_discover_user_item,
					null);
			holder.userPhoto=(ImageView)convertView.findViewById(R.id.aidu_discover_user_photo);
			holder.userName=(TextView)convertView.findViewById(R.id.aidu_discover_user_name);
			holder.userSex=(ImageView)convertView.findViewById(R.id.aidu_discover_user_sex);
			holder.lastSport=(TextView)convertView.findViewById(R.id.aidu_discover_user_sportkm);
			holder.hobby=(TextView)convertView.findViewById(R.id.aidu_discover_user_hobby);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DiscoverUser user=list.get(position);
		
		holder.userName.setText(user.getNickName());
		holder.hobby.setText(user.getHobby());
		// A null sex, or any value other than 1, shows the female icon.
		if(user.getSex()!=null && user.getSex().intValue()==1){
			holder.userSex.setImageResource(R.drawable.sex_male);
		}else{
			holder.userSex.setImageResource(R.drawable.sex_female);
		}
		holder.lastSport.setText(CommUtils.getStringFormat(context, R.string.aidu_discover_detail_desc, user.lastSportDistanceStr()));
		// The default goes in first so a recycled row never shows the previous user's avatar while
		// the new one loads, or when this user has none.
		holder.userPhoto.setImageResource(R.drawable.user_default_photo);//加载默认头像
		String imgUrl = user.getImageUrl();
		// The URL tag records which user this ImageView now belongs to, none when the user has no
		// photo. The callback compares against it so an image arriving after the row was recycled
		// is dropped.
		holder.userPhoto.setTag(imgUrl);
		if(imgUrl!=null && !"".equals(imgUrl)){
			// The cache key is the URL passed through StringUtils.changeCode, not the raw URL.
			Bitmap bitMap= ImageCache.getInstance().get(StringUtils.changeCode(imgUrl));
			if(bitMap==null){ //判断缓存里是不是有了 ，如果有就 不放到线程池里
				// A final copy so the anonymous callback can reach this row's holder.
				final ViewHolder photoHolder=holder;
				imgDownload = new ImageDownload(new ImageCallbackListener(){
					@Override
					public void imageLoaded(Bitmap bitmap, Object tag) {
						if(bitmap!=null){
							String tagStr=(String)tag;
							// Both checks must pass: the view must still carry this URL and the
							// list must be idle.
							if(tagStr.equals(photoHolder.userPhoto.getTag()) && !isScrolling){
								photoHolder.userPhoto.setImageBitmap(bitmap);
							}
						}
					}
					
				});
				imgDownload.execute(imgUrl,imgUrl,"LRU");
			}else{
				holder.userPhoto.setImageBitmap(bitMap);
			}
		}
		
		
		return convertView;
	}
	
	/**
	 * Stores the given list reference as is and repaints.
	 */
	public void mynotifyData(List<DiscoverUser> listData) {
		
		this.list = listData;
		this.notifyDataSetChanged();
	} 
	
	
	
	public void onDestroy(){
		// Skips a null task or one already cancelled.
		if(imgDownload!=null && !imgDownload.isCancelled()){
			imgDownload.cancel(true);
		}
		
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState ==SCROLL_STATE_IDLE){
			isScrolling = false;
			// Rows bind again, so avatars that came in while scrolling show from the cache.
			notifyDataSetChanged();
		}else{
			isScrolling = true;
		}
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first 10, count 5 and total 15 give 10 and 15, which the clamp turns into 14,
		// the last valid index.
		_start_index=firstVisibleItem;
		_end_index=firstVisibleItem+visibleItemCount;
		if(_end_index>=totalItemCount){
			_end_index=totalItemCount-1;
		}
	}
	
	/**
	 * Walks indexes from start up to end - 1 and starts a download for each user whose avatar is
	 * not in the cache; results are only logged, never put on a view.
	 */
	private void pageImgLoad(int start,int end){
		for(int i=start;i<end;i++){
			DiscoverUser user = (DiscoverUser)this.getItem(i);
			String imgUrl = user.getImageUrl();
			
			if(imgUrl!=null && !"".equals(imgUrl)){
				Bitmap bitMap= ImageCache.getInstance().get(StringUtils.changeCode(imgUrl));
				if(bitMap==null){ //判断缓存里是不是有了 ，如果有就 不放到线程池里
					imgDownload = new ImageDownload(new ImageCallbackListener(){
						@Override
						public void imageLoaded(Bitmap bitmap, Object tag) {
							if(bitmap!=null){
								String tagStr=(String)tag;
								System.err.println("---------tagStr-------------"+tagStr);
							}
						}
						
					});
					imgDownload.execute(imgUrl,imgUrl,"LRU");
				}
			}
		}
		
	}
	
	private class ViewHolder{
		ImageView userPhoto;
		TextView userName;
		ImageView userSex;
		TextView lastSport;
		TextView hobby;
	}
	
}
