package com.teltarix.threading;

import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskHelper {

    public static void execute(AsyncTask task) {
        // From API 11, tasks run on ThreadPoolManager's shared pool rather than execute().
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(ThreadPoolManager.getExecutor());
        } else {
            task.execute();
        }
    }

}
