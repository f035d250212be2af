/*
 * Started from CoreImpl.start for a getWhiteKey deep link. The task fetches the device advertising
 * ID off the main thread, then on the main thread copies it to the clipboard and shows a short
 * toast.
 */
package com.teltarix.core;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.teltarix.util.ClipboardUtil;
import com.teltarix.util.DeviceUtil;

final class WhiteKeyCopyTask extends AsyncTask {

    final Activity activity;

    WhiteKeyCopyTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {}

    @Override
    protected final Object doInBackground(Object[] params) {
        return DeviceUtil.getAdvertisingId(activity);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The cast relies on getAdvertisingId returning a String or null.
        String whiteKey = (String) result;

        ClipboardUtil.copyToClipboard(activity, whiteKey, whiteKey);

        Toast.makeText(activity, "White Key가 클립보드에 복사되었습니다.", Toast.LENGTH_SHORT).show();
    }
}
