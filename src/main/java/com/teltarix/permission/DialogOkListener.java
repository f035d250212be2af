/*
 * Click handler for DialogHelper's OK button; dismissing also triggers any dismiss listener the
 * dialog carries.
 */
package com.teltarix.permission;

import android.content.DialogInterface;

/**
 * OK-button handler that only closes the dialog and takes no further action.
 */
public final class DialogOkListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
