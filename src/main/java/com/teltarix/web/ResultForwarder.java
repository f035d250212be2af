/*
 * Callback adapter that stores the result in the ResultWaiter and only then releases it, so the
 * result is already set at release.
 */
package com.teltarix.web;

import com.teltarix.KGResult;
import com.teltarix.ResultCallback;
import com.teltarix.util.ResultWaiter;

public final class ResultForwarder implements ResultCallback<String> {

    final ResultWaiter waiter;

    public ResultForwarder(ResultWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public final void onResult(KGResult<String> result) {
        this.waiter.setResult(result);
        this.waiter.release();
    }
}
