package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * 백그라운드에서 UI 없이 IdP 로그인을 진행하고 결과를 콜백으로 전달한다.
 */
public final class IdpLoginHelper$1 extends AsyncTask<Void, Void, KGResult<Void>> {
	final Activity activity;
	final KGKakaoAuthType type;
	final ResultCallback callback;

	public IdpLoginHelper$1( Activity activity, KGKakaoAuthType type, ResultCallback callback )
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
