/*
 * Holds one shared instance; release hands the waiter to AuthActivityManager.finishActivities,
 * which closes the KGAuthActivity screens launched with that waiter.
 */
package com.teltarix.auth;

import com.teltarix.util.ResultWaiter;

/**
 * Ends the KGAuthActivity screens opened for a waiter once its caller has the answer.
 */
public class LockManager {

    private static final LockManager INSTANCE = new LockManager();

    public static LockManager getInstance() {
        return INSTANCE;
    }

    public void release(ResultWaiter<?> waiter) {
        AuthActivityManager.getInstance().finishActivities(waiter);
    }
}
