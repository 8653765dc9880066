/*
 * Shows the same 100 to 229 height picker as a dialog at the bottom of the screen. The constructor
 * only stores the starting height and the listener, and onCreate inflates and binds the views. The
 * picker callback keeps heightSelected current. Submit passes it to the
 * BasePopupWindow.onSubmitListener and dismisses the dialog, and cancel only dismisses it.
 */
package com.galnebex.popup.cp;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galnebex.R;
import com.galnebex.popup.BasePopupWindow;
import com.galnebex.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class HeightPopupWindow2 extends Dialog implements
		android.view.View.OnClickListener {
	Context context;
	
	private String heightSelected ;
	private PickerView heightView;
	protected BasePopupWindow.onSubmitListener onSubmit;
	protected View view;
	// 取消，确认按钮
	protected Button winCancleBtn, winSubmitBtn;
	
	/**
	 * Stores the arguments only. The picker does not exist until onCreate runs.
	 */
	public HeightPopupWindow2(Context context,String heightSelected,
			BasePopupWindow.onSubmitListener onSubmit) {
		super(context,R.style.dialog);
		
		this.context = context;
		this.heightSelected = heightSelected;
		this.onSubmit = onSubmit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获得一个靠填充器
		view = inflater.inflate(R.layout.height_popup2, null);
		heightView = (PickerView)view.findViewById(R.id.win_pv_heightView);
        heightView.setData(getheightData());
        // With a non-empty starting height, the picker is moved to it and heightSelected keeps it.
        // Otherwise heightSelected takes the picker's default text, so submitting without
        // scrolling still sends a value.
        if (heightSelected!=null&&!heightSelected.equals("")) {
        	heightView.setDefault(heightSelected);
		}else{        
        	heightSelected = heightView.getDefaultText();	
		}
        heightView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				heightSelected = text;
			}
        });
		
		winCancleBtn = (Button) view.findViewById(R.id.win_pv_d_cacle);
		winCancleBtn.setOnClickListener(this);

		winSubmitBtn = (Button) view.findViewById(R.id.win_pv_d_submit);
		winSubmitBtn.setOnClickListener(this);

		// Places the dialog window at the bottom of the screen.
		getWindow().setGravity(Gravity.BOTTOM);
		setContentView(view);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.win_pv_d_cacle:
			dismiss();
			break;
		case R.id.win_pv_d_submit:
			
			// Sends the current selection and then closes the dialog.
			onSubmit.onSubmit(heightSelected);
            dismiss();            
            
			break;
		default:
			break;
		}
		
	}
	
	
	private List<String> getheightData() {
		List<String> height = new ArrayList<String>();
		// Gives the same 130 values, "100" through "229", as the popup-window version.
		for(int i = 100; i<230; i++){
			height.add(i+"");
		}
		
		return height;
	}
	
	
	
	
}
