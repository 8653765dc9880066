/*
 * Stand-in for the ShareSDK sign-in and sharing service, written for this project.
 * A platform signs in with an identity kept on this device (see PlatformDb).
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

public class Platform {

	/** The action reported for showUser. */
	public static final int ACTION_USER_INFO = 1;

	private final Context context;
	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.context = context;
		this.name = name;
		this.db = new PlatformDb(context, name);
	}

	public Context getContext() {
		return context;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Signs in (making this device's identity for the platform on the first call) and reports
	 * the user to the listener. account null means the signed-in user.
	 */
	public void showUser(String account) {
		if (db.getUserId() == null && !db.signIn()) {
			if (listener != null) {
				listener.onError(this, ACTION_USER_INFO, new IOException("could not keep the " + name + " account"));
			}
			return;
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.getUserId());
		res.put("nickname", db.getUserName());
		if (listener != null) {
			listener.onComplete(this, ACTION_USER_INFO, res);
		}
	}

	/** Signs out; the identity kept for this platform stays for the next sign-in. */
	public void removeAccount() {
		db.removeAccount();
	}

	/** The content of a share, handed to the content callback before it goes out. */
	public static class ShareParams {

		private String text;
		private String imagePath;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}
}
