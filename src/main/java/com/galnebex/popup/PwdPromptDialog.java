/*
 * Shows a change-password dialog with fields for the old password, the new password and a
 * confirmation. Submit checks that all three are filled and that the two new entries match, and
 * shows a short toast and keeps the dialog open if either check fails. When both checks pass, the
 * old and new passwords go to a BasePopupWindow.onSubmitListener as one string. The views are
 * created in onCreate, so they are null until the dialog is first shown.
 */
package com.galnebex.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnebex.R;

/**
 * 确认简单提示框
 * 
 */
public class PwdPromptDialog extends Dialog implements
		android.view.View.OnClickListener {

	Context context;

	private String title = "\ufffd\u07b8\ufffd\ufffd\ufffd\ufffd\ufffd";
	private TextView titleView;

	// 提示信息
	private EditText oldPwdET ,newPwdET ,confirmNewPwdET ;
	// 取消，确认按钮
	protected Button winCancleBtn, winSubmitBtn;
	 protected BasePopupWindow.onSubmitListener onSubmit;
	protected View view;

	/**
	 * Stores the arguments only. Inflating the layout and binding the views waits for onCreate.
	 */
	public PwdPromptDialog(Context context, String title, BasePopupWindow.onSubmitListener onSubmit) {
		super(context,R.style.promptDialog);

		this.context = context;
		this.title = title;
		this.onSubmit = onSubmit;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获得一个靠填充器
		view = inflater.inflate(R.layout.prompt_pwd, null);

		titleView =(TextView)view.findViewById(R.id.win_prompt_title);
		// A null or empty title keeps the title text from the layout.
		if(title!=null&&!title.equals("")){
			titleView.setText(title);
		}
		
		oldPwdET =(EditText)view.findViewById(R.id.win_prompt_old_pwd);
		
		newPwdET =(EditText)view.findViewById(R.id.win_prompt_new_pwd);
		
		confirmNewPwdET =(EditText)view.findViewById(R.id.win_prompt_new_confirm_pwd);
		
		winCancleBtn = (Button) view.findViewById(R.id.win_prompt_cancle);
		winCancleBtn.setOnClickListener(this);

		winSubmitBtn = (Button) view.findViewById(R.id.win_prompt_submit);
		winSubmitBtn.setOnClickListener(this);

		setContentView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.win_prompt_cancle:
			dismiss();

			break;
		case R.id.win_prompt_submit:
			// The values are read untrimmed, so leading or trailing spaces count as part of each
			// password.
			String old_pwd = oldPwdET.getText().toString();
			String new_pwd = newPwdET.getText().toString();
			String new_confirm_pwd = confirmNewPwdET.getText().toString();

			// TextUtils.isEmpty is true only for null or zero length, so a field holding only
			// spaces passes this check.
			if (TextUtils.isEmpty(old_pwd)||TextUtils.isEmpty(new_pwd)||TextUtils.isEmpty(new_confirm_pwd) ) {
				Toast.makeText(context, R.string.hit_modfidy_all_null,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The comparison is exact and case-sensitive: "Abc" and "abc" count as different and
			// block the submit.
			if (!new_pwd.equals(new_confirm_pwd)) {
				Toast.makeText(context, R.string.hit_modfidy_not_eq,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 旧密码与新密码以分号拼接后提交
			onSubmit.onSubmit(old_pwd+";"+new_pwd);
			
			
			// With old "a1" and new "b2", the listener receives "a1;b2". As with the failed
			// checks, the dialog stays open after submitting.
			break;
		default:
			break;
		}
	}
}
