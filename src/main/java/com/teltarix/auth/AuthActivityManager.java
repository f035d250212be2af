/*
 * Tracks authentication-related activity requests in one shared instance and relays their results.
 * registerRequest stores an action, a result waiter and an optional permission callback under a
 * unique numeric handle. Callers then pass that handle to setActivity, runRequest and
 * dispatchPermissionResult, and finishActivities closes every stored activity that belongs to a
 * given waiter. Activity results go through a separate listener set to every registered listener.
 * Two monitors guard the shared state: lock for the request map and the listener set itself for
 * the listeners.
 */
package com.teltarix.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;

import com.teltarix.KGAuthActivity;
import com.teltarix.KGLogger;
import com.teltarix.util.ResultWaiter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * AuthActivityManager
 */
public class AuthActivityManager {

    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach the
     * manager.
     */
    private static final AuthActivityManager INSTANCE = new AuthActivityManager();

    /**
     * Keeps listeners in insertion order, so dispatch follows the order they were added in. Adding
     * the same listener twice keeps one entry. Every access synchronizes on this set, not on lock.
     */
    private Set<KGAuthActivity.ActivityResultListener> resultListeners = new LinkedHashSet<>();

    /**
     * Keyed by the registration time in milliseconds, moved on past any key in use, which also
     * serves as the request handle passed to the other methods.
     */
    public Map<Long, PendingRequest> pendingRequests = new LinkedHashMap<>();

    /**
     * Guards pendingRequests. The action run and the permission callback happen after it is
     * released, and setActivity writes the activity field outside it.
     */
    public Object lock = new Object();

    /**
     * One registered request. time keeps the raw clock value, which differs from the map key when
     * registerRequest had to move the key past one already in use.
     */
    public static class PendingRequest {
        long time;

        public KGAuthActivity.ActivityAction action;

        public ResultWaiter<?> waiter;

        ActivityCompat.OnRequestPermissionsResultCallback callback;

        /**
         * Null until setActivity stores it; finishActivities skips requests that still have no
         * activity.
         */
        public Activity activity;
    }

    private AuthActivityManager() {
    }

    public static AuthActivityManager getInstance() {
        return INSTANCE;
    }

    public final void addResultListener(KGAuthActivity.ActivityResultListener listener) {
        KGLogger.debug("AuthActivityManager", "addResultListener: " + listener);

        try {
            synchronized (resultListeners) {
                resultListeners.add(listener);
            }
        } catch (Exception e) {
            KGLogger.debug("AuthActivityManager", e.toString(), e);
        }
    }

    public final void removeResultListener(KGAuthActivity.ActivityResultListener listener) {
        KGLogger.debug("AuthActivityManager", "removeResultListener: " + listener);

        try {
            synchronized (resultListeners) {
                resultListeners.remove(listener);
            }
        } catch (Exception e) {
            KGLogger.debug("AuthActivityManager", e.toString(), e);
        }
    }

    /**
     * Example: two registrations read the clock as 1000 within the same millisecond. The first is
     * stored under 1000, and the second finds that key taken and is stored under 1001. The
     * returned key is the handle the other methods take.
     */
    public final long registerRequest(KGAuthActivity.ActivityAction action, ResultWaiter<?> waiter, ActivityCompat.OnRequestPermissionsResultCallback callback) {
        long currentTimeMillis = System.currentTimeMillis();

        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.time = currentTimeMillis;
        pendingRequest.action = action;
        pendingRequest.waiter = waiter;
        pendingRequest.callback = callback;

        synchronized (lock) {
            while (pendingRequests.containsKey(currentTimeMillis)) {
                currentTimeMillis++;
            }
            pendingRequests.put(currentTimeMillis, pendingRequest);
        }

        return currentTimeMillis;
    }

    /**
     * Returns false for a negative or unknown handle. Otherwise it stores the activity so
     * finishActivities can later close it.
     */
    public final boolean setActivity(long handle, Activity activity) {
        if (handle < 0) {
            return false;
        }

        PendingRequest pendingRequest;

        synchronized (lock) {
            pendingRequest = pendingRequests.get(handle);
        }

        if (pendingRequest == null) {
            return false;
        }

        pendingRequest.activity = activity;

        return true;
    }

    public final boolean runRequest(long handle, Activity activity) {
        if (handle < 0) {
            return false;
        }

        PendingRequest pendingRequest;

        synchronized (lock) {
            pendingRequest = pendingRequests.get(handle);
        }

        if (pendingRequest == null) {
            return false;
        }

        // Runs with the activity passed in here, not the one stored by setActivity. Because the
        // lock is not held, other threads can use the map while the action works.
        pendingRequest.action.run(activity);

        synchronized (lock) {
            // Clearing the action marks the request as run. The entry stays in the map, so the
            // handle still resolves for setActivity, finishActivities and
            // dispatchPermissionResult.
            pendingRequests.get(handle).action = null;
        }

        return true;
    }

    /**
     * Close all activities associated with an ResultWaiter.
     *
     * @param waiter The ResultWaiter to be closed.
     */
    public final void finishActivities(ResultWaiter<?> waiter) {
        synchronized (lock) {
            for (Map.Entry<Long, PendingRequest> e : pendingRequests.entrySet()) {
                PendingRequest pendingRequest = e.getValue();
                // Matches the waiter by reference identity. finish() is called while lock is still
                // held.
                if (pendingRequest != null && pendingRequest.waiter == waiter) {
                    if(pendingRequest.activity != null) {
                        pendingRequest.activity.finish();
                    }
                }
            }
        }
    }

    public final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // An exception from one listener is logged and does not stop delivery to the rest. The
        // listeners are copied first, so one may add or remove listeners while this runs.
        ArrayList<KGAuthActivity.ActivityResultListener> listeners;
        synchronized (resultListeners) {
            listeners = new ArrayList<>(resultListeners);
        }
        for (KGAuthActivity.ActivityResultListener listener : listeners) {
            try {
                listener.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                KGLogger.debug("AuthActivityManager", e.toString(), e);
            }
        }
    }

    /**
     * Does nothing for a negative handle, an unknown handle or a request registered without a
     * callback.
     */
    public final void dispatchPermissionResult(long handle, int requestCode, String[] permissions, int[] grantResults) {
        if (handle < 0) {
            return;
        }

        PendingRequest pendingRequest;

        synchronized (lock) {
            pendingRequest = pendingRequests.get(handle);
        }

        if (pendingRequest != null && pendingRequest.callback != null) {
            pendingRequest.callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
