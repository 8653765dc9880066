/*
 * Login screen with two entry paths. Typed credentials are checked for emptiness. A third-party
 * sign-in, reported through handleMessage, delivers a filled UserInfo. Both paths start
 * LoginAsyncTask, which posts the user fields to the server, saves the returned profile to shared
 * preferences and calls toMainActivity. That method opens the per-user database and starts
 * MainActivity. When preferences already record a login, onCreate goes straight to toMainActivity.
 */
package com.garmevio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garmevio.AiduApplication;
import com.garmevio.common.AiduConstant;
import com.garmevio.common.ConversionBean2Map;
import com.garmevio.common.utils.SharedPreferencesUtils;
import com.garmevio.model.RequestErrorCode;
import com.garmevio.model.RequestResult;
import com.garmevio.model.UserInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.galnebex.common.VDLog;
import com.galnebex.common.VDNotic;
import com.galnebex.http.HttpClientUtil;
import com.galnebex.listener.ShareLoginOnClickListener;
import com.galnebex.view.PromptManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

	private HttpClientUtil httpClient;
	private Button loginBtn;
	private Button findPwdbtn;
	private EditText loginUserName;
	private EditText loginPassword;
	/**
	 * Stays 0 on this screen and is copied into the UserInfo built for a typed login.
	 */
	private int loginType = 0;
	private UserInfo userInfo;
	private ProgressDialog alertDialog;
	
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aidu_login);
		
		loginBtn = (Button) findViewById(R.id.aidu_login_btn);
		loginBtn.setOnClickListener(this);
		
		Button registBtn = (Button) findViewById(R.id.aidu_regedit_btn);
		registBtn.setOnClickListener(this);
		
		Button findpwdBtn = (Button) findViewById(R.id.aidu_findpwd_btn);
		findpwdBtn.setOnClickListener(this);
		
		handler = new Handler(this);
		// A single listener serves all three sign-in buttons and reports cancel, error or
		// completion back through handler to handleMessage.
		ShareLoginOnClickListener loginOnclickListener = new ShareLoginOnClickListener(LoginActivity.this, handler);
		ImageButton loginQQ = (ImageButton) findViewById(R.id.aidu_login_qq);
		loginQQ.setOnClickListener(loginOnclickListener);
		ImageButton loginWx = (ImageButton) findViewById(R.id.aidu_login_wx);
		loginWx.setOnClickListener(loginOnclickListener);
		ImageButton loginSina = (ImageButton) findViewById(R.id.aidu_login_sina);
		loginSina.setOnClickListener(loginOnclickListener);
		
		loginUserName = (EditText) findViewById(R.id.aidu_login_username);
		loginPassword = (EditText) findViewById(R.id.aidu_login_password);
		
		httpClient = new HttpClientUtil();
		
		SharedPreferencesUtils spu = new SharedPreferencesUtils();
		// An already logged-in user is rebuilt from preferences and sent on without seeing the
		// form; toMainActivity also finishes this activity.
		if (spu.loginStatus(LoginActivity.this)) {//已经登录
			userInfo = spu.local2UserInfo(LoginActivity.this);
			toMainActivity();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aidu_login_btn:
			loginNormal();
			break;
		case R.id.aidu_regedit_btn:
			Intent intent = new Intent();
			// The registration screen is chosen by comparing the current locale's country with
			// China's.
			if(AiduApplication.getLocale().getCountry().equals(Locale.CHINA.getCountry())){
				intent.setClass(LoginActivity.this, RegeditActivity.class);
			}else{
				intent.setClass(LoginActivity.this, RegeditActivityEn.class);
			}
			// Registration and password recovery share request code 0, so onActivityResult fills
			// the user name from whichever returns data.
			startActivityForResult(intent, 0);
			break;
		case R.id.aidu_findpwd_btn:
			startActivityForResult(new Intent(LoginActivity.this, FindPasswordActivity.class), 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. Any returned intent carrying "userName" fills the field.
		if(requestCode==0 && data!=null){
			loginUserName.setText(data.getStringExtra("userName"));
		}
	}
	
	private void loginNormal(){
		// Only the user name is trimmed, so spaces in a password are kept.
		String userName = loginUserName.getText().toString().trim();
		String userPwd = loginPassword.getText().toString();
		if (userName.equals("") || userPwd.equals("")) {
			VDNotic.alert(LoginActivity.this, R.string.aidu_ym_tip_namepwd_null);
			return;
		}
		userInfo = new UserInfo();
		userInfo.setLoginType(loginType);
		userInfo.setUserName(userName);
		userInfo.setUserPwd(userPwd);
		new LoginAsyncTask().execute("");
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
        case ShareLoginOnClickListener.MSG_AUTH_CANCEL:// 取消
        {
            Toast.makeText(LoginActivity.this, R.string.auth_cancel,
                    Toast.LENGTH_SHORT).show();
        }
        break;
        case ShareLoginOnClickListener.MSG_AUTH_ERROR:// 失败
        {
            Toast.makeText(LoginActivity.this, R.string.auth_error,
                    Toast.LENGTH_SHORT).show();
        }
        break;
        case ShareLoginOnClickListener.MSG_AUTH_COMPLETE:// 完成
        {
        	// This dialog is shown until LoginAsyncTask.onPreExecute dismisses it and shows the
        	// logging-in dialog in its place.
        	alertDialog = PromptManager.getProgressDialog(LoginActivity.this, "", R.string.auth_complete);
            userInfo = (UserInfo)msg.obj;
            new LoginAsyncTask().execute("");
        }
        break;
	    }
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	private class LoginAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An earlier dialog, such as the one from a completed sign-in, is dismissed first so
			// that only one progress dialog is open.
			if (alertDialog != null)
				alertDialog.dismiss();
			alertDialog = PromptManager.getProgressDialog(LoginActivity.this, "", R.string.aidu_ym_tip_logining);
		}
		@Override
		protected String doInBackground(String... params) {
			ConversionBean2Map bean2Map = new ConversionBean2Map();
			// userInfo is read on the background thread, so it must be fully set before execute is
			// called, as both callers do.
			Map<String,String> paramsM = bean2Map.userInfo4Params(userInfo);
			return httpClient.sendPost("http://203.0.113.10:8001/Handler/Login/Ashx_Log.ashx", paramsM);
		}

		@Override
		protected void onPostExecute(String result) {
			alertDialog.dismiss();
			// The body is parsed twice, once as a raw object to reach the LogModel field and once
			// as a RequestResult for its status. A null RequestResult is reported as a network
			// exception.
			JSONObject jsonObj = JSONObject.parseObject(result);
			RequestResult rs = JSON.parseObject(result, RequestResult.class);
			if(null!=rs){
				// Status 1 means success. Any other status is turned into a message through
				// RequestErrorCode.
				if (rs.getStatus()==1) {
					VDLog.i("mytestmessage", jsonObj.toJSONString());
					List<UserInfo> userList = JSON.parseArray(jsonObj.getString("LogModel"), UserInfo.class);
					if (null!=userList && userList.size()>0) {
						UserInfo userInfoTemp = userList.get(0);
						// Only the first LogModel entry is used. When it lacks a login type or
						// sex, the values from the request's UserInfo are carried over.
						if (userInfoTemp.getLoginType()==null) {
							userInfoTemp.setLoginType(userInfo.getLoginType());
						}
						if (userInfoTemp.getSex()==null) {
							userInfoTemp.setSex(userInfo.getSex());
						}
						userInfo = userInfoTemp;
					}
					SharedPreferencesUtils spu = new SharedPreferencesUtils();
					spu.userInfo2Local(LoginActivity.this, userInfo);
					// Reading back right after saving makes userInfo match exactly what later
					// launches will restore.
					userInfo = spu.local2UserInfo(LoginActivity.this);
					toMainActivity();
				}else {
					VDNotic.alert(LoginActivity.this,RequestErrorCode.getInstance().get(rs.getStatus()));
				}
			} else {
				VDNotic.alert(LoginActivity.this, R.string.sys_tip_network_exception);
			}
		}
	}

	/**
	 * initDb must run before MainActivity starts so that the database belongs to this user. finish
	 * removes the login screen from the back stack.
	 */
	private void toMainActivity() {
		initDb();
		if (AiduApplication.currentDevice != null&&!AiduApplication.currentDevice.equals("")) {
			SharedPreferencesUtils.putString(this, "devicesMac", AiduApplication.currentDevice);
		}
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("userInfo", userInfo);
		intent.putExtras(b);
		intent.setClass(LoginActivity.this, MainActivity.class);

		startActivity(intent);
		finish();
	}

	/***
	 * 初始化用户的数据库
	 */
	private void initDb() {
		// The user id is set first because the database name is derived from it. Any open database
		// is closed before it is replaced.
		AiduApplication.userId = userInfo.getUserId();
		if (AiduApplication.db!=null) {
			AiduApplication.db.close();
		}
		AiduApplication.db = DbUtils.create(LoginActivity.this, AiduConstant.DBName(AiduApplication.userId)); 
		AiduApplication.db.configAllowTransaction(true);
		AiduApplication.db.configDebug(false);
	}
	/***
	 * 测试数据库升级
	 */
	private void testinitD() {
		// Opens the same per-user database at version 111 with a listener that runs a statement on
		// upgrade and prints any DbException.
		DbUtils.DbUpgradeListener dbUpgradeListener = new DbUtils.DbUpgradeListener() {
			
			@Override
			public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
				try {
					db.execNonQuery("");
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		};
		DbUtils.create(LoginActivity.this, AiduConstant.DBName(AiduApplication.userId),111,dbUpgradeListener);
	}
}
