package com.teltarix;

import android.app.Activity;

import com.teltarix.threading.AsyncTaskHelper;

/**
 * 로그인 도우미 클래스
 */
public class IdpLoginHelper {

	/** Logs in with the messenger IdP in the background; the callback gets the result on the UI thread. */
	public static void login(Activity activity, KGKakaoAuthType type, ResultCallback<Void> callback) {
		AsyncTaskHelper.execute(new IdpLoginHelper$1(activity, type, callback));
	}

	/** Logs out in the background; the callback gets the result on the UI thread. */
	public static void logout(Activity activity, ResultCallback<Void> callback) {
		AsyncTaskHelper.execute(new IdpLoginHelper$2(activity, callback));
	}
}
