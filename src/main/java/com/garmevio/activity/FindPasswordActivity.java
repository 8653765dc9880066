/*
 * Resets a forgotten password in two steps. Requesting a code checks the entry as a mobile number
 * when the app locale's country matches China's, and as an email otherwise. It then sends the
 * request on a plain thread whose response is ignored and starts a countdown runnable that keeps
 * the code button disabled. Submitting checks the fields locally and posts user name, new password
 * and code in FindPwdAsyncTask; status 1 returns the user name to the caller and closes the
 * screen.
 */
package com.garmevio.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garmevio.AiduApplication;
import com.garmevio.model.RequestErrorCode;
import com.garmevio.model.RequestResult;
import com.alibaba.fastjson.JSON;
import com.galnebex.common.VDNotic;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	private Button findBtn;
	private EditText phoneOemailET;
	private EditText vcodeET;
	private EditText newPwdET;
	private EditText newPwdAgainET;
	private Button getVcodeBtn;
	private int loginType = 0;
	/**
	 * Format string from resources; the countdown fills it with the seconds left, or with an empty
	 * string when the wait ends.
	 */
	private String timeLimitDelay;
	private int timeLimt = 60;
	private Handler handlerForTimeLimit = new Handler();

	/**
	 * Each run decrements the counter and reposts itself one second later while at least 1
	 * remains. From 60, the first run shows 59. The run that reaches 0 re-enables the button and
	 * restores 60, so a later request starts a fresh countdown.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			timeLimt -- ;
			if (timeLimt >= 1) {
				getVcodeBtn.setText(String.format(timeLimitDelay, timeLimt));
				handlerForTimeLimit.postDelayed(this, 1000);// 一秒钟后重复执行
			} else {
				handlerForTimeLimit.removeCallbacks(runnable);
				getVcodeBtn.setText(String.format(timeLimitDelay, ""));
				getVcodeBtn.setEnabled(true);
				timeLimt = 60;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aidu_find_pwd);

		findBtn = (Button) findViewById(R.id.aidu_find_pwd_btn);
		findBtn.setOnClickListener(this);

		getVcodeBtn = (Button) findViewById(R.id.aidu_find_pwd_get_vcode);
		getVcodeBtn.setOnClickListener(this);

		phoneOemailET = (EditText) findViewById(R.id.aidu_find_pwd_mobile);
		vcodeET = (EditText) findViewById(R.id.aidu_find_password_vcode);
		newPwdET = (EditText) findViewById(R.id.aidu_find_password_newpwd);
		newPwdAgainET = (EditText) findViewById(R.id.aidu_find_password_newpwd2);
		timeLimitDelay = getResources().getString(R.string.aidu_notic_vcode_timelimit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aidu_find_pwd_get_vcode:
			String userPhone = phoneOemailET.getText().toString().trim();
			if (userPhone != null && !userPhone.equals("")) {
				if(AiduApplication.getLocale().getCountry().equals(Locale.CHINA.getCountry())) {
					GetVcode(userPhone);
				}else {
					GetVcode2(userPhone);
				}
			}
			break;
		case R.id.aidu_find_pwd_btn:
			// 找回密码
			find();
			break;
		default:
			break;
		}
	}

	private void GetVcode(final String userMobile) {
		// Accepts 10 to 13 digits with no leading zero: an 11-digit number starting with 1
		// matches, while one starting with 0 or containing a dash does not.
		Pattern pattern = Pattern.compile("^[1-9][0-9]{9,12}$");
		Matcher matcher = pattern.matcher(userMobile);
		boolean valid = matcher.matches();
		if (!valid) {
			VDNotic.alert(this, R.string.aidu_findpwd_mobile_invalid);
		} else {
			getVcodeBtn.setEnabled(false);
			//开启一个新线程来准备验证码
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClientUtil httpClient = new HttpClientUtil();
					Map<String, String> params = new HashMap<String, String>();
					params.put("Mobile", userMobile);
					httpClient.sendPost("http://203.0.113.1:8001/Handler/Login/Ashx_PhoneCode.ashx", params);
				}
			}).start();
			
			// The countdown and notice start without waiting for the request, so they appear even
			// if sending fails.
			handlerForTimeLimit.post(runnable); // 开始倒计时
			VDNotic.alert(this, R.string.aidu_ym_tip_findpwd);
		}
	}
	
	private void GetVcode2(final String userName) {
		if(!StringUtils.isEmail(userName)) {
			VDNotic.alert(this, R.string.aidu_findpwd_mobile_invalid);
		}else {
			getVcodeBtn.setEnabled(false);
			//开启一个新线程来准备验证码
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClientUtil httpClient = new HttpClientUtil();
					Map<String, String> params = new HashMap<String, String>();
					params.put("Email", userName);
					// Only an English UI language adds the language field; other languages send
					// the email alone.
					if(AiduApplication.getLocale().getLanguage().equals("en")) {
						params.put("language", "En");
					}
					httpClient.sendPost("http://203.0.113.1:8001/Handler/Login/Ashx_Email.ashx", params);
				}
			}).start();
			
			handlerForTimeLimit.post(runnable); // 开始倒计时
			VDNotic.alert(this, R.string.aidu_ym_tip_findpwd);
		}
	}
	
	private void find(){
		String userMobile = phoneOemailET.getText().toString().trim();
		String userpwd = newPwdET.getText().toString();
		String userPwdAgain = newPwdAgainET.getText().toString();
		String vCode = vcodeET.getText().toString().trim();
		// Checks run in order and show only the first failure: empty name or password, then empty
		// code, then passwords that differ.
		if (TextUtils.isEmpty(userMobile) || TextUtils.isEmpty(userpwd)) {
			VDNotic.alert(FindPasswordActivity.this,R.string.aidu_regedit_uname_pwd_null);
		} else if(TextUtils.isEmpty(vCode)){
			VDNotic.alert(FindPasswordActivity.this,R.string.aidu_findpwd_vcodce);
		} else if(!userpwd.equals(userPwdAgain)){
			VDNotic.alert(FindPasswordActivity.this,R.string.aidu_regedit_pwd_not_eq);
		} else {
			new FindPwdAsyncTask().execute("");
		}
	}
	
	private class FindPwdAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// The fields are read again here rather than reusing the values checked in find, so
			// the request sends whatever they hold when the task runs.
			Map<String, String> paramsM = new HashMap<String, String>();
			paramsM.put("UName", phoneOemailET.getText().toString().trim());
			paramsM.put("Upwd", newPwdET.getText().toString().trim());
			paramsM.put("code", vcodeET.getText().toString().trim());
			return new HttpClientUtil().sendPost("http://203.0.113.1:8001/Handler/Login/Ashx_updatepwde.ashx", paramsM);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			RequestResult rs = JSON.parseObject(result, RequestResult.class);
			if (rs != null) {
				if (rs.getStatus() == 1) {
					Intent intent = new Intent();
					intent.putExtra("userName",
							phoneOemailET.getText().toString().trim());
					intent.setClass(FindPasswordActivity.this,
							LoginActivity.class);
					// Result code 0 with the user name hands it back to the calling screen. When
					// the response does not parse to an object, the screen stays unchanged.
					FindPasswordActivity.this.setResult(0, intent);
					FindPasswordActivity.this.finish();
				} else {
					VDNotic.alert(
							FindPasswordActivity.this,
							RequestErrorCode.getInstance().get(rs.getStatus()));
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending callbacks stops the countdown from touching the button after the
		// activity is destroyed.
		handlerForTimeLimit.removeCallbacks(runnable);
	}
}
