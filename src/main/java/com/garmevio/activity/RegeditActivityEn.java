/*
 * Registers an account from an e-mail address and a password typed twice, with no verification
 * code. Clicking register with the agreement box checked runs regedit(), which validates the
 * input, builds a UserInfo and posts it on a RegeditAsyncTask to the English registration handler.
 * On status 1 it returns the user name to its caller and finishes; other statuses are shown as
 * messages through RequestErrorCode. The countdown members work the same way as in
 * RegeditActivity.
 */
package com.garmevio.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garmevio.common.ConversionBean2Map;
import com.garmevio.model.RequestErrorCode;
import com.garmevio.model.RequestResult;
import com.garmevio.model.UserInfo;
import com.alibaba.fastjson.JSON;
import com.galnebex.common.VDNotic;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class RegeditActivityEn extends BaseActivity implements View.OnClickListener {

	private Button regeditBtn;
	private Button vCodeBtn;
	private EditText userMobileET;
	private EditText userPwdET;
	/**
	 * Confirmation field, compared with userPwdET exactly as typed.
	 */
	private EditText userPwdET2;
	private CheckBox checkBox;
	private UserInfo userInfo;
	// 用户的登陆渠道
	private int loginType = 0;
	private int timeLimt = 60;
	private Handler handlerForTimeLimit = new Handler();
	private String timeLimitDelay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aidu_regedit);
		regeditBtn = (Button) findViewById(R.id.aidu_regedit_btn);
		regeditBtn.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.aidu_regedit_protocols);

		userMobileET = (EditText) findViewById(R.id.aidu_regedit_mobile);
		userPwdET = (EditText) findViewById(R.id.aidu_regedit_password);
		userPwdET2 = (EditText) findViewById(R.id.aidu_regedit_password2);
		timeLimitDelay = getResources().getString(
				R.string.aidu_notic_vcode_timelimit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aidu_regedit_btn:
			if (checkBox.isChecked()) {
				regedit();
			} else {
				VDNotic.alert(this, R.string.aidu_notic_protocols_null);
			}
			break;
		}
	}

	private void regedit() {

		String userMobile = userMobileET.getText().toString().trim();
		String userpwd = userPwdET.getText().toString();
		String userpwd2= userPwdET2.getText().toString();

		// Both the address and the first password must be non-empty; the confirmation is covered
		// by the equality check below.
		if (TextUtils.isEmpty(userMobile) || TextUtils.isEmpty(userpwd) ) {
			VDNotic.alert(this, R.string.aidu_regedit_uname_pwd_null);
			return;
		}
		// userMobile holds an e-mail address here and is validated with isEmail, not isMobile.
		if (!StringUtils.isEmail(userMobile)) {
			VDNotic.alert(this, R.string.aidu_findpwd_mobile_invalid);
			return;
		}
		// Neither password is trimmed, so "abc" and "abc " do not match and are rejected.
		if (!userpwd.equals(userpwd2)) {
			VDNotic.alert(this, R.string.aidu_regedit_pwd_not_eq);
			return;
		}
	
		
		userInfo = new UserInfo();
		userInfo.setUserName(userMobile);
		userInfo.setUserPwd(userpwd);
		userInfo.setLoginType(loginType);
		new RegeditAsyncTask().execute("");
	}


	private class RegeditAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Prevents a second submission until onPostExecute enables the button again.
			regeditBtn.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			ConversionBean2Map bean2Map = new ConversionBean2Map();
			// Only the converted userInfo fields are sent; no PhoneCode parameter is added here.
			Map<String, String> paramsM = bean2Map.userInfo4Params(userInfo);
			return new HttpClientUtil().sendPost(
					"http://203.0.113.10:8001/Handler/Login/Ashx_RegEn.ashx", paramsM);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			regeditBtn.setEnabled(true);
			RequestResult rs = JSON.parseObject(result, RequestResult.class);
			if (rs != null) {
				if (rs.getStatus() == 1) {
					Intent intent = new Intent();
					intent.putExtra("userName", userInfo.getUserName());
					intent.setClass(RegeditActivityEn.this, LoginActivity.class);
					// Hands the user name back as the extra userName, with result code 0, before
					// closing.
					setResult(0, intent);
					finish();
				} else {
					// Status codes other than 1 are turned into string resources by
					// RequestErrorCode and then shown.
					VDNotic.alert(RegeditActivityEn.this, RequestErrorCode
							.getInstance().get(rs.getStatus()).intValue());
				}
			}
		}
	}

	private void GetVcode(final String userMobile) {
		vCodeBtn.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClientUtil httpClient = new HttpClientUtil();
				Map<String, String> params = new HashMap<String, String>();
				params.put("Mobile", userMobile);
				// The reply is discarded; the countdown posted below starts regardless of it.
				httpClient.sendPost("http://203.0.113.10:8001/Handler/Login/Ashx_PhoneCode.ashx", params);
			}
		}).start();
		handlerForTimeLimit.post(runnable);
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Counts 60 down to 1 once per second; at 0 the button is cleared and enabled, and the
			// counter is reset to 60.
			--timeLimt;
			if (timeLimt >= 1) {
				vCodeBtn.setText(String.format(timeLimitDelay, timeLimt));
				handlerForTimeLimit.postDelayed(this, 1000);
			} else {
				handlerForTimeLimit.removeCallbacks(runnable);
				vCodeBtn.setText(String.format(timeLimitDelay, ""));
				vCodeBtn.setEnabled(true);
				timeLimt = 60;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown tick when the activity is destroyed.
		handlerForTimeLimit.removeCallbacks(runnable);
	}
}
