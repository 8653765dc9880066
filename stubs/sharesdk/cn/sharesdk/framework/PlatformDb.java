/*
 * Stand-in for the ShareSDK sign-in and sharing service, written for this project.
 * The identity of one platform on this device, kept in SharedPreferences.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {

	private final SharedPreferences prefs;
	private final String platformName;

	PlatformDb(Context context, String platformName) {
		this.platformName = platformName;
		this.prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	/** The user id, null while not signed in. */
	public String getUserId() {
		return prefs.getBoolean("signedIn", false) ? prefs.getString("userId", null) : null;
	}

	/** The nickname, null while not signed in. */
	public String getUserName() {
		return prefs.getBoolean("signedIn", false) ? prefs.getString("nickname", null) : null;
	}

	/**
	 * Signs in with the identity kept on this device, made on the first sign-in: a new user id
	 * and a nickname built from it.
	 */
	boolean signIn() {
		String userId = prefs.getString("userId", UUID.randomUUID().toString().replace("-", ""));
		return prefs.edit()
				.putString("userId", userId)
				.putString("nickname", platformName + "_" + userId.substring(0, 6))
				.putBoolean("signedIn", true)
				.commit();
	}

	/** Ends the sign-in; the identity stays, the same person on the platform at the next sign-in. */
	public void removeAccount() {
		prefs.edit().putBoolean("signedIn", false).commit();
	}
}
