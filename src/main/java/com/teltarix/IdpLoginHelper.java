package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;

import com.teltarix.threading.AsyncTaskHelper;

/**
 * 로그인 도우미 클래스
 */
public class IdpLoginHelper {

	/** Logs in with the messenger IdP in the background; the callback gets the result on the UI thread. */
	public static void login(Activity activity, KGKakaoAuthType type, ResultCallback<Void> callback) {
		AsyncTaskHelper.execute(new LoginTask(activity, type, callback));
	}

	/** Logs out in the background; the callback gets the result on the UI thread. */
	public static void logout(Activity activity, ResultCallback<Void> callback) {
		AsyncTaskHelper.execute(new LogoutTask(activity, callback));
	}

	/**
	 * 백그라운드에서 UI 없이 IdP 로그인을 진행하고 결과를 콜백으로 전달한다.
	 */
	private static final class LoginTask extends AsyncTask<Void, Void, KGResult<Void>> {
		final Activity activity;
		final KGKakaoAuthType type;
		final ResultCallback callback;

		public LoginTask( Activity activity, KGKakaoAuthType type, ResultCallback callback )
		{
			this.activity = activity;
			this.type = type;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected KGResult<Void> doInBackground(Void... voids) {
			// A null type is passed on as null. The fixed Kakao IdP code selects the provider.
			return com.teltarix.auth.AuthImpl.loginWithoutUI(activity, KGIdpProfile.KGIdpCode.Kakao.value, type == null ? null : type.value, false);
		}

		@Override
		protected void onPostExecute(KGResult<Void> result) {
			if (callback != null) {
				// The caller receives a copy of the result; a null callback is skipped.
				callback.onResult(KGResult.ofResult(result));
			}
		}
	}

	/**
	 * 백그라운드에서 로그아웃을 진행하고 결과를 콜백으로 전달한다.
	 */
	private static final class LogoutTask extends AsyncTask<Void, Void, KGResult<Void>> {
		final Activity activity;
		final ResultCallback callback;
		public LogoutTask(final Activity activity, final ResultCallback callback)
		{
			this.activity = activity;
			this.callback = callback;
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected KGResult<Void> doInBackground(Void... voids) {
			// The activity is passed on together with a fixed false flag.
			return com.teltarix.auth.AuthImpl.logout(activity, false);
		}

		@Override
		protected void onPostExecute(KGResult<Void> result) {
			if (callback != null) {
				// The caller receives a copy of the result; a null callback is skipped.
				callback.onResult(KGResult.ofResult(result));
			}
		}
	}
}
