package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * 백그라운드에서 로그아웃을 진행하고 결과를 콜백으로 전달한다.
 */
public final class IdpLoginHelper$2 extends AsyncTask<Void, Void, KGResult<Void>> {
	final Activity activity;
	final ResultCallback callback;
	public IdpLoginHelper$2(final Activity activity, final ResultCallback callback)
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
