/*
 * Keeps app-wide state in static fields: the Application instance captured in onCreate, the
 * logged-in user id, the current device, the session unbind and reconnect flags, the bound BLE MAC
 * and a lazily built BitmapUtils. getApplication and getBitmapUtils depend on onCreate having
 * stored the instance first.
 */
package com.garmevio;

import android.app.Application;

import com.garmevio.app.CrashHandler;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.galnebex.utils.FileUtils;

import java.util.Locale;

public class AiduApplication extends Application {

	private static AiduApplication application;
	
	public static boolean welcomeShown = false;
	
	public static volatile DbUtils db;

	private static BitmapUtils bitmapUtils;
	
	/**登录用户的ID*/
	public static volatile String userId;
	
	/**当前连接的设备**/
	public static volatile String currentDevice = null;

	/**本次登录用户在本次会话内是否解绑了手环**/
	public static volatile boolean isUnbinding = false;
	/**本次登录用户是否重连了*/
	public static volatile boolean isReconnect = false;
	
	private static volatile String bindBleMac = null; 
	
	public void onCreate() {
		super.onCreate();
		this.application = this;
		// Installs the crash handler for every thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
	}

	/**
	 * 获取AiduApplication的实例
	 * 
	 * @return AiduApplication的实例
	 */
	public static AiduApplication getApplication() {
		return application;
	}
	
	public static String getBindBleMac(){
		return bindBleMac;
	}
	
	public static void setBindBleMac(String mac){
		bindBleMac = mac;
	}
	
	private static Locale defaultLocale;
	public static Locale getLocale(){
		// Reads the JVM default locale again on each call, so the cached field matches the most
		// recent call.
		defaultLocale = Locale.getDefault();
		return defaultLocale;
	}
	
	public static BitmapUtils getBitmapUtils(){
		if(bitmapUtils == null){
			// Built on the first call with the image cache path; it needs the instance that
			// onCreate stored.
			bitmapUtils = new BitmapUtils(getApplication(), FileUtils.getPath("/aidu/images/"));
		}
		return bitmapUtils;
	}
}
