/*
 * Base for screens that share a header. onCreate asks the subclass for its root view through
 * initView, wires the header back button and title inside that view, and only then sets it as the
 * content view.
 */
package com.garmevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevio.common.Effect_Click;
import com.galnebex.common.VDLog;

/**
 * Activity基类，Activity的通用参数可放置到这里统一设置
 */
public abstract class InBaseActivity extends Activity {
	
	protected View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = initView(savedInstanceState);
		
		// The view returned by initView must contain the header back and title views. Back runs
		// the finishBefore hook and then finish, and the title shows the activity's own title.
		ImageView back = (ImageView) view.findViewById(R.id.aidu_header_back);
		back.setOnTouchListener(Effect_Click.getInstance());
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finishBefore();
				finish();
			}
		
		});
		TextView title = (TextView)view.findViewById(R.id.aidu_header_title);
		VDLog.i("title", getTitle().toString());
		title.setText(getTitle());
	
        setContentView(view);
	}
	
	/**
	 * 初始化view , 子类必须覆盖此初始化
	 * para: 参数一般有VIEW里面的控件使用
	 * return:返回的view，一般是XML文件的view
	 */
	protected abstract View initView(Bundle savedInstanceState);
	
	protected void finishBefore(){
		
	}
}
