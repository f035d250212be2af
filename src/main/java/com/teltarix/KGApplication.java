/*
 * Both entries only hand a task to AsyncTaskHelper and return at once, so the answer arrives
 * solely through the callback; CheckPermissionTask and RequestPermissionTask do the checking and
 * asking.
 */
package com.teltarix;

import android.app.Activity;

import com.teltarix.threading.AsyncTaskHelper;

/**
 * The game's permission entries: each runs in the background, and the callback gets the result on
 * the UI thread.
 */
public class KGApplication {

	/** Whether the permission is granted; it shows nothing. */
	public static void checkPermission(Activity activity, String permission, ResultCallback<Boolean> callback) {
		AsyncTaskHelper.execute(new CheckPermissionTask(activity, permission, callback));
	}

	/** Asks the player for the permission (through KGAuthActivity) when it is not yet granted. */
	public static void requestPermission(Activity activity, String permission, ResultCallback<Boolean> callback) {
		AsyncTaskHelper.execute(new RequestPermissionTask(activity, permission, callback));
	}
}
