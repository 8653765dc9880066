/*
 * Builds a full-width popup window from BasePopupWindow with a picker listing heights from 100 to
 * 229. All setup happens in the constructor, so the content view, size, animation and background
 * are set before the popup is shown. The picker's select callback keeps heightSelected up to date
 * as the user scrolls. Submit passes that string to the onSubmitListener and dismisses the popup,
 * and cancel only dismisses it.
 */
package com.galnebex.popup.cp;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;

import com.galnebex.R;
import com.galnebex.popup.BasePopupWindow;
import com.galnebex.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class HeightPopupWindow extends BasePopupWindow implements
		android.view.View.OnClickListener {
	private Context context;
	
	/**
	 * Holds the picker's current value. The constructor seeds it, and each picker selection
	 * replaces it.
	 */
	private String heightSelected ;
	private List<String> datas ;
	private PickerView heightView;
	protected onSubmitListener onSubmit;
	protected View view;
	// 取消，确认按钮
	protected Button winCancleBtn, winSubmitBtn;
	
	/**
	 * This constructor is private, so callers must supply a listener and a starting height.
	 */
	private HeightPopupWindow(Context context) {
		super(context);
	}
	
	
	public HeightPopupWindow(Context context,
			onSubmitListener onSubmit,String height) {
		super(context);
		
		
        LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获得一个靠填充器
		view = inflater.inflate(R.layout.height_pv_popup, null);
		heightView = (PickerView)view.findViewById(R.id.win_pv_heightView);
        heightView.setData(getheightData());
        // Starts from the given height, else the picker's default text, so submitting without
        // scrolling still sends a value.
        heightSelected = heightView.getDefaultText();
        // A given height replaces the default text and moves the picker to it. A null or empty
        // height keeps the picker's default.
        if (height!=null&&!height.equals("")) {
        	heightSelected = height;
        	heightView.setDefault(heightSelected);
		}
        // Each time the picker reports a selection, the stored value changes, so submit always
        // sends the latest choice.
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
		
		// Sets the content view and then the window size and behaviour: full width, height that
		// wraps the content, and focusable.
		setContentView(view);
		// 设置SelectPicPopupWindow弹出窗体的宽
		setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		setAnimationStyle(R.style.AnimBottom);
		// 0xb0000000 is black with alpha 0xb0 (176 of 255), about 69% opaque.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		setBackgroundDrawable(dw);
		
		this.onSubmit = onSubmit;
        
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.win_pv_d_cacle:
			dismiss();
			break;
		case R.id.win_pv_d_submit:
			
			// Sends the selected string, for example "175", and then closes the popup.
			onSubmit.onSubmit(heightSelected);
            dismiss();            
            
			break;
		default:
			break;
		}
		
	}
	
	
	private List<String> getheightData() {
		List<String> height = new ArrayList<String>();
		// The loop runs from 100 to 229 inclusive, which gives 130 entries stored as strings such
		// as "100".
		for(int i = 100; i<230; i++){
			height.add(i+"");
		}
		
		return height;
	}
	
	
	
	
}
