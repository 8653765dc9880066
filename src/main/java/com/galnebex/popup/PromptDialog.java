/*
 * Shows a styled dialog with a title and an editable text field, and hands the trimmed text to a
 * BasePopupWindow.onSubmitListener when submit is pressed. The constructor only stores the
 * context, title, starting text and listener. The layout is inflated and the views are bound in
 * onCreate, so the view fields stay null until the dialog is first shown. Cancel dismisses the
 * dialog, while submit leaves it open and passes control to the listener.
 */
package com.galnebex.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnebex.R;

/**
 * 确认简单提示框
 * 
 */
public class PromptDialog extends Dialog implements
		android.view.View.OnClickListener {

	Context context;

	private String title = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
	private String content;
	private TextView titleView;

	// 提示信息
	private EditText contentView;
	// 取消，确认按钮
	protected Button winCancleBtn, winSubmitBtn;
	 protected BasePopupWindow.onSubmitListener onSubmit;
	protected View view;

	public PromptDialog(Context context, String title,
			String content, BasePopupWindow.onSubmitListener onSubmit) {
		// Applies the promptDialog style resource to the dialog window.
		super(context,R.style.promptDialog);

		this.context = context;
		this.content = content;
		this.title = title;
		this.onSubmit = onSubmit;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the context saved by the constructor, because the views are built here rather than
		// when the dialog is constructed.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获得一个靠填充器
		view = inflater.inflate(R.layout.prompt, null);

		titleView =(TextView)view.findViewById(R.id.win_prompt_title);
		// A null or empty title leaves the layout's own title text in place instead of blanking
		// it.
		if(title!=null&&!title.equals("")){
			titleView.setText(title);
		}
		
		contentView =(EditText)view.findViewById(R.id.win_prompt_content);
		// The same rule applies to the starting text: null or empty leaves the field as the layout
		// defines it.
		if(content!=null&&!content.equals("")){
			contentView.setText(content);
		}
		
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
			// The text is trimmed, so "  abc " arrives as "abc" and input of only spaces arrives
			// as an empty string. The dialog is not dismissed here, so the listener must close it
			// if it should go away.
			onSubmit.onSubmit(contentView.getText().toString().trim());
			break;
		default:
			break;
		}
	}
}
