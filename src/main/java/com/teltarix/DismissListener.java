/*
 * Dialog button handler that only dismisses the dialog it was clicked on, whichever button that
 * is.
 */
package com.teltarix;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
