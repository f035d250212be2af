/*
 * Runs a permission check off the UI thread and reports the result. doInBackground asks
 * PermissionManager for the result, and onPostExecute logs it and passes it to the callback, which
 * may be null.
 */
package com.teltarix;

import android.app.Activity;
import android.os.AsyncTask;

import com.teltarix.permission.PermissionManager;

public final class CheckPermissionTask extends AsyncTask<Void, Void, KGResult<Boolean>> {
    final Activity activity;
    final String permission;
    final ResultCallback callback;

    public CheckPermissionTask(Activity activity, String permission, ResultCallback callback) {
        this.activity = activity;
        this.permission = permission;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(KGResult<Boolean> result) {
        KGLogger.info("KGApplication", "[checkPermission]: callback: " + result);
        CallbackUtil.notify(callback, result);
    }

    @Override
    protected KGResult<Boolean> doInBackground(Void... voids) {
        // Runs on the background thread, and its return value is what onPostExecute receives.
        return PermissionManager.checkPermission(activity, permission);
    }
}
