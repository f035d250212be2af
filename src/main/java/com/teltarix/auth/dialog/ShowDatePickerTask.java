/*
 * Runs on the activity to show the birth-date picker and sends its outcome to a ResultWaiter. It
 * links the DatePickerFragment to a CoppaDateCallback whose ResultCallback stores the result and
 * releases the waiter. That release lets a thread waiting on it continue with the age check result
 * or the cancel code.
 */
package com.teltarix.auth.dialog;

import android.app.Activity;
import android.app.FragmentManager;

import com.teltarix.KGLogger;
import com.teltarix.KGResult;
import com.teltarix.ResultCallback;
import com.teltarix.util.ResultWaiter;

public final  class ShowDatePickerTask implements Runnable {

    final Activity activity;
    final int minimumAge;
    final ResultWaiter waiter;

    public ShowDatePickerTask(Activity activity, int minimumAge, ResultWaiter waiter)
    {
        this.activity = activity;
        this.minimumAge = minimumAge;
        this.waiter = waiter;
    }

    @Override
    public final void run()
    {
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>()
        {
            @Override
            public final void onResult(KGResult<Boolean> result)
            {
                // The result must be set before release so the waiting side reads it after waking.
                ShowDatePickerTask.this.waiter.setResult(result);
                ShowDatePickerTask.this.waiter.release();
            }
        };

        try {
            FragmentManager fm = activity.getFragmentManager();
            CoppaDateCallback listener = new CoppaDateCallback(minimumAge, callback);
            DatePickerFragment picker = DatePickerFragment.newInstance(listener, minimumAge);

            // commitAllowingStateLoss lets the fragment be added even after the activity has saved
            // its state, where a plain commit would throw.
            fm.beginTransaction().add(picker, "date_picker").commitAllowingStateLoss();
        } catch (Exception e) {
            KGLogger.error("LoginUIManager", "Exception in DatePickerDialog:" + e, e);
            // A failure is sent through the same callback, so the waiter is still released, with
            // code 4001.
            callback.onResult(KGResult.ofCodeAndDesc(4001, e.toString()));
        }
    }
}
