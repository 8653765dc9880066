/*
 * Maps integer result codes to Android string resource ids through a lazily built HashMap held by
 * one shared instance. getInstance creates that instance on its first call, and get fills the map
 * on first use. Codes with no entry fall back to a generic message id. Both methods are
 * synchronized, so concurrent first calls do not build the instance or the map twice.
 */
package com.garmevio.model;

import com.garmevio.activity.R;

import java.util.HashMap;
import java.util.Map;

public class RequestErrorCode {
	
	/**
	 * The single shared instance, created lazily under the class lock in getInstance.
	 */
	private static RequestErrorCode errCode;
	
	/**
	 * Empty until the first get call; after initCodeMsg runs it holds one entry for each code from
	 * 0 through 31.
	 */
	private Map<Integer,Integer> map = new HashMap<Integer,Integer>();
	
	public static synchronized RequestErrorCode getInstance(){
		
		if(errCode==null){
			errCode=new RequestErrorCode();
		}
		return errCode;
	}
	/**
	 * 无错误代码对应 异常提示
	 * @param key {@link RequestErrorCode}
	 * @return 错误代码对应的信息id
	 */
	public synchronized Integer get(int key){
		// An empty map triggers the fill, so callers need no separate initialisation step before
		// calling get.
		if (map.size() <= 0) {
			initCodeMsg();
		}
		Integer msgId =map.get(key);
		// Unknown codes, such as -1 or 32, return sys_request_no_specific_error instead of null.
		if(msgId==null)msgId=R.string.sys_request_no_specific_error;
		return msgId;
	}
	
	/**
	 * Called only from get while the instance lock is held. Supporting a new code means adding a
	 * put here and a matching string resource.
	 */
	private void initCodeMsg(){
		
		map.put(0, R.string.sys_request_exception);
		map.put(1, R.string.sys_request_success);
		map.put(2, R.string.sys_request_param_error);
		map.put(3, R.string.sys_request_no_history_data);
		map.put(4, R.string.sys_request_no_data);
		map.put(5, R.string.sys_request_loass_data);
		map.put(6, R.string.sys_request_no_account);
		map.put(7, R.string.sys_request_u_p_error);
		map.put(8, R.string.sys_request_pwd_error);
		map.put(9, R.string.sys_request_old_pwd_error);
		map.put(10, R.string.sys_request_user_exists);
		map.put(11, R.string.sys_request_u_p_null);
		map.put(12, R.string.sys_request_resend_vcode);
		map.put(13, R.string.sys_request_vcode_invalid);
		map.put(14, R.string.sys_request_vcode_error);
		map.put(15, R.string.sys_request_no_user);
		map.put(16, R.string.sys_request_phone_null);
		map.put(17, R.string.sys_request_no_user2);
		map.put(18, R.string.sys_request_sport_report_error);
		map.put(19, R.string.sys_request_app_no_version);
		map.put(20, R.string.sys_request_firmware_no_version);
		map.put(21, R.string.sys_request_no_right_user);
		map.put(22, R.string.sys_request_no_sport_data);
		map.put(23, R.string.sys_request_email_pwd_null);
		map.put(24, R.string.sys_request_email_no_regx);
		map.put(25, R.string.sys_request_user_exists2);
		map.put(26, R.string.sys_request_send_success);
		map.put(27, R.string.sys_request_send_error);
		map.put(28, R.string.sys_request_email_vcode_error);
		map.put(29, R.string.sys_request_email_vcode_invalid);
		map.put(30, R.string.sys_request_email_vcode_error2);
		map.put(31, R.string.sys_request_pwd_modify_faild);
	}
}
