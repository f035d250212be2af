/*
 * A caller registers an action, its waiter and a permission callback with AuthActivityManager
 * through launch, which yields a handle carried to this activity in the intent. onCreate attaches
 * the activity to that handle and runs the action once, permission and activity results are
 * forwarded to the manager, and a finishing onDestroy releases the waiter of any request still
 * pending under the handle.
 */
package com.teltarix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.teltarix.auth.AuthActivityManager;
import com.teltarix.util.ResultWaiter;

/**
 * Transparent activity that hosts a request made for a caller (a permission request or an IdP
 * screen) and hands the answer back through AuthActivityManager.
 */
public class KGAuthActivity extends Activity {

    private static final String EXTRA_HANDLE = "handle";

    /**
     * Handle of the request this activity serves; -1 when the intent carries none.
     */
    private long handle;

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface ActivityAction {
        void run(Activity activity);
    }

    /**
     * The activity stays open until LockManager.release(waiter) finishes it.
     */
    public static void launch(Activity activity, ActivityAction action, ResultWaiter<?> waiter, ActivityCompat.OnRequestPermissionsResultCallback callback) {
        // Registering comes before startActivity, so the request is already stored when onCreate
        // looks it up by handle.
        long handle = AuthActivityManager.getInstance().registerRequest(action, waiter, callback);
        Intent intent = new Intent(activity, KGAuthActivity.class);
        intent.putExtra(EXTRA_HANDLE, handle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle = getIntent().getLongExtra(EXTRA_HANDLE, -1L);
        KGLogger.debug("KGAuthActivity", "onCreate: " + handle);

        // Attached on every creation, recreation included, so the manager always holds the current
        // instance.
        AuthActivityManager.getInstance().setActivity(handle, this);
        // A recreated activity keeps the request already running, so it is not made twice.
        if (savedInstanceState == null) {
            AuthActivityManager.getInstance().runRequest(handle, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AuthActivityManager.getInstance().dispatchPermissionResult(handle, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No handle is passed here, so the manager matches the result by requestCode alone.
        AuthActivityManager.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closing without an answer (back key, or finished by the system) unlocks the waiter with no
     * result, so the caller does not wait forever.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Not finishing means the activity is being recreated, for example after a configuration
        // change, and the request goes on, so the waiter stays locked.
        if (!isFinishing()) {
            return;
        }
        AuthActivityManager manager = AuthActivityManager.getInstance();
        AuthActivityManager.PendingRequest request;
        // The pending map belongs to the manager, so the lookup holds its lock; the release itself
        // is made after the lock is dropped.
        synchronized (manager.lock) {
            request = manager.pendingRequests.get(handle);
        }
        if (request != null && request.waiter != null) {
            request.waiter.release();
        }
    }
}
