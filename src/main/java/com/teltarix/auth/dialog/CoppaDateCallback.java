/*
 * Checks a birth date chosen in the date picker against a minimum age, using the current date from
 * the infodesk calendar, and passes the outcome to a ResultCallback. The picker calls onDateSet
 * when the user confirms a date and onCancel when the user backs out.
 */
package com.teltarix.auth.dialog;

import com.teltarix.KGResult;
import com.teltarix.ResultCallback;
import com.teltarix.core.CoreManager;

import java.util.Calendar;

final class CoppaDateCallback
    implements DatePickerFragment.OnDateSelectedListener
{
    final ResultCallback callback;
    final int minimumAge;

    CoppaDateCallback(int minimumAge, ResultCallback callback)
    {
        this.minimumAge = minimumAge;
        this.callback = callback;
    }

    @Override
    public final void onDateSet(int year, int month, int day)
    {
        int age = this.minimumAge;

        Calendar calendar = CoreManager.getInstance().infodesk.getCurrentCalendar();

        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH);
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

        boolean valid = false;

        // Month values from Calendar.MONTH and from the picker are both zero-based, so they
        // compare directly. For example, with a minimum age of 14, a difference of exactly 14
        // passes only if this month is later than the birth month, or is the same month and today
        // is on or after the birth day.
        int diff = curYear - year;

        // The user is old enough once the minimum age has been fully reached as of today
        if (diff > age) {
            valid = true;
        }
        else if (diff == age) {
            if (curMonth > month) {
                valid = true;
            } else if (curMonth == month) {
                if (curDay >= day) {
                    valid = true;
                }
            }
        }

        // An underage date still comes back as a success carrying false, so callers must read the
        // boolean value rather than the result code.
        this.callback.onResult(KGResult.successWith(valid));
    }

    @Override
    public final void onCancel()
    {
        // Cancelling reports code 9001 with the value false.
        this.callback.onResult(KGResult.of(9001, "User Canceled", false));
    }
}
