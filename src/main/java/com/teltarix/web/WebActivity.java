/*
 * Hosts a full-screen, translucent activity that shows a web page in a WebDialog. onCreate reads
 * the URL and optional POST bytes from the intent, and the result callback from the WebAppState
 * singleton. It then posts a ShowDialogTask to the UI thread; a missing URL is reported with code
 * 4000 and closes the activity. onActivityResult takes a picked image, re-encodes it as Base64
 * JPEG off the UI thread and passes it to the page's updateImage function.
 */
package com.teltarix.web;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.ResultCallback;
import com.teltarix.core.KGResultUtil;

import java.io.ByteArrayOutputStream;

public class WebActivity extends Activity
{
    /**
     * Set by ShowDialogTask and null until that task runs; DismissListener and onPostExecute read
     * it.
     */
    WebDialog webDialog;

    public WebActivity()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        byte postData[] = null;
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //이 액티비티의 배경색을 반투명하게 만든다.
    	w.setBackgroundDrawable(new ColorDrawable(0x88111111));
    	
        Intent intent = getIntent();
        
        postData = intent.getByteArrayExtra("postDataMap");

        String webUrl = intent.getStringExtra("url");
        // The callback comes from shared state rather than the intent, so it must be set on
        // WebAppState before this activity starts.
        ResultCallback<String> callback = WebAppState.getInstance().callback;

        KGLogger.debug("WebActivity", "showPost: " + webUrl);

        if (webUrl == null)
        {
            KGLogger.error("WebActivity", "webUrl is null");

            KGResultUtil.invokeCallback(KGResult.ofCodeAndDesc(4000, "webUrl is null"), callback);
            // The callback receives the error before the activity closes without showing a dialog.
            finish();
        }
        else
        {
            // Passing true makes the task call prepare() on the dialog before showing it.
            runOnUiThread(new ShowDialogTask(this, this, webUrl, postData, true, callback));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        // Only OK results for request code 999 that carry data are handled; any other result is
        // ignored.
        if (requestCode == 999 && resultCode == RESULT_OK && data != null)
        {
            AsyncTask<Uri, Void, String> task = new AsyncTask<Uri, Void, String>()
            {
                @Override
                protected String doInBackground(Uri... params)
                {
                    // The MIME type passed to the page is the one the content resolver reports for
                    // the picked URI.
                    String mime = getContentResolver().getType(params[0]);
                    String path = getImagePath(params[0]);

                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // A path that is missing or not an image gives no bitmap, and the page is left
                    // as it is.
                    if (bitmap == null)
                    {
                        return null;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // Quality 100 is the top JPEG setting, so the image is re-encoded with the
                    // least loss.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    byte[] byteArray = stream.toByteArray();

                    // NO_WRAP keeps the data on one line inside the script's quoted string.
                    return "javascript:updateImage('" + mime + "', '" + Base64.encodeToString(byteArray, Base64.NO_WRAP) + "');";
                }

                private String getImagePath(Uri uri)
                {
                    if (uri == null)
                    {
                        return null;
                    }

                    String[] projection = { MediaStore.Images.Media.DATA };
                    // The MediaStore DATA column gives a file path that decodeFile can open;
                    // without a cursor, the URI's own path is used.
                    Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

                    if (cursor != null)
                    {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                        cursor.moveToFirst();

                        String path = cursor.getString(columnIndex);
                        cursor.close();
                        return path;
                    }

                    return uri.getPath();
                }

                @Override
                protected void onPostExecute(String script)
                {
                    // onPostExecute runs on the UI thread, where the WebView can be touched; a
                    // null script means that decoding produced no bitmap.
                    if (script != null)
                    {
                        webDialog.webView.loadUrl(script);
                    }
                }
            }.execute(data.getData());
        }
    }
}
