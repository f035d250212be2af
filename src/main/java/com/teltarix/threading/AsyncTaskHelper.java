package com.teltarix.threading;

import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskHelper {

    public static void execute(AsyncTask task) {
        // From API 11, tasks run on ThreadPoolManager's shared pool rather than execute().
        // No params are passed: an empty varargs array of the raw type would be an Object[],
        // which a task's typed doInBackground (Void...) cannot take.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(ThreadPoolManager.getExecutor(), (Object[]) null);
        } else {
            task.execute((Object[]) null);
        }
    }

}
