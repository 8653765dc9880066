/*
 * Builds and shows the app's stock dialogs: a progress dialog with a title and message, an
 * OK/Cancel question, an exit confirmation, and an error notice with only OK. The methods that
 * return a dialog let the caller dismiss it later; the void ones give the caller no handle. Every
 * Cancel button is given a null listener, so it only closes the dialog.
 */
package com.galnebex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garmevio.activity.R;

/**
 * The app's stock dialogs; each is shown before it is returned.
 */
public class PromptManager {

	public static ProgressDialog getProgressDialog(Context context, String title, int msgId) {
		// Resolves the string resource, then delegates to the String overload so both paths set
		// the title and message the same way.
		return getProgressDialog(context, title, context.getString(msgId));
	}

	public static ProgressDialog getProgressDialog(Context context, String title, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		// The caller keeps the returned dialog to dismiss it when its work ends.
		dialog.show();
		return dialog;
	}

	/**
	 * Asks msg; OK calls listener, Cancel just closes.
	 */
	public static AlertDialog alertDialog(Context context, String msg,
			DialogInterface.OnClickListener listener) {
		// Builder.show() creates the dialog, shows it and returns it in one step.
		return new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Asks whether to leave the app and, on OK, closes the activity.
	 */
	public static void showExitSystem(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.sys_exit_app)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes only this activity; any others on the back stack remain.
						activity.finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * A single OK button that just closes; nothing is returned to dismiss it with.
	 */
	public static void showErrorDialog(Context context, String msg) {
		new AlertDialog.Builder(context)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
