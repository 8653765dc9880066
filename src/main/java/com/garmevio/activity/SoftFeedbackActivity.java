/*
 * Collects feedback text and posts it, together with the stored user id, to a server. The send
 * button checks the input and then runs FeedbackAsyncTask, which disables the button and shows a
 * progress dialog until the reply is parsed and reported.
 */
package com.garmevio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garmevio.model.RequestErrorCode;
import com.garmevio.model.RequestResult;
import com.alibaba.fastjson.JSON;
import com.galnebex.common.VDNotic;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.view.PromptManager;

import java.util.HashMap;
import java.util.Map;

public class SoftFeedbackActivity extends InBaseActivity {

	private EditText contentET;
	private Button sendBtn;
	private HttpClientUtil httpClient;
	@Override
	protected View initView(Bundle savedInstanceState) {
		view=((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.aidu_setting_soft_feedback,null);
		httpClient=new HttpClientUtil();
		contentET=(EditText) view.findViewById(R.id.aidu_feedback_content);
		sendBtn=(Button) view.findViewById(R.id.aidu_feedback_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { //反馈
				String content=contentET.getText().toString().trim();
				// The text is trimmed first; empty input and input under 5 characters get separate
				// alerts. For example, "ok!" has length 3 and gets the length message.
				if(content.equals("")){
					VDNotic.alert(SoftFeedbackActivity.this, R.string.aidu_feedback_content_null);
				}else if(content.length()<5){
					VDNotic.alert(SoftFeedbackActivity.this, R.string.aidu_feedback_content_regx);
				}else{
					String uid=getSharedPreferences("user_info_local", Context.MODE_PRIVATE).getString("userId", "");
					// Without a stored user id nothing is sent and no alert is shown.
					if(!uid.equals("")){
						new FeedbackAsyncTask().execute(new String[]{content,uid});
					}
				}
			}
		});
		return view;
	}
	
	private class FeedbackAsyncTask extends AsyncTask<String, Void, String>{
		private ProgressDialog alertDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button stays disabled until onPostExecute, so the feedback cannot be submitted
			// twice.
			sendBtn.setEnabled(false);
			alertDialog=PromptManager.getProgressDialog(SoftFeedbackActivity.this, "", R.string.aidu_feedback_submit);
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> paramsM=new HashMap<String, String>();
			paramsM.put("conTent",params[0]);
			paramsM.put("userId", params[1]);
			return httpClient.sendPost("http://203.0.113.10:8001/Handler/Sys/FeedBack.ashx", paramsM);
		}
		@Override
		protected void onPostExecute(String result) {
			alertDialog.dismiss();
			sendBtn.setEnabled(true);
			RequestResult rs=JSON.parseObject(result, RequestResult.class);
			if(rs!=null){
				// Status 1 means success and clears the text box; any other status is mapped to a
				// message resource through RequestErrorCode.
				if(rs.getStatus()==1){
					VDNotic.alert(SoftFeedbackActivity.this, R.string.aidu_feedback_send_success);
					contentET.setText("");
				}else{
					VDNotic.alert(SoftFeedbackActivity.this,RequestErrorCode.getInstance().get(rs.getStatus()).intValue());
				}
			}
		}
		
	}

}
