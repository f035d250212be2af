/*
 * Shows a dialog that asks for a birth date and sends the chosen date, or a cancel, to an
 * OnDateSelectedListener. The dialog's content comes from createView, which inflates the layout
 * and sets up the picker and the OK button. onCreateDialog wraps that view in an AlertDialog.
 * onCreateView makes the back key report a cancel. onConfigurationChanged rebuilds the content
 * when the screen orientation changes.
 */
package com.teltarix.auth.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.teltarix.KGLogger;
import com.teltarix.R;
import com.teltarix.core.CoreManager;
import com.teltarix.infodesk.InfodeskData;
import com.teltarix.util.ResourceHelper;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    /**
     * The listener receives either the date from the OK button or a cancel from the back key.
     */
    public interface OnDateSelectedListener {
        void onDateSet(int year, int month, int day);
        void onCancel();
    }

    private DatePicker datePicker;
    private OnDateSelectedListener listener;
    private int minimumAge;
    /**
     * A value of -1 means no orientation has been recorded yet.
     */
    private int orientation = -1;

    /**
     * The listener and age are stored straight into fields rather than into fragment arguments.
     */
    public static DatePickerFragment newInstance(OnDateSelectedListener listener, int minimumAge) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.listener = listener;
        fragment.minimumAge = minimumAge;

        return fragment;
    }

    /**
     * Each call builds a fresh view and replaces the datePicker field, so the OK handler always
     * reads from the picker that is currently shown.
     */
    private View createView() {
        final View datePickerViews = getActivity().getLayoutInflater().inflate(R.layout.kakao_game_sdk_coppa, null);

        datePicker = (DatePicker) datePickerViews.findViewById(R.id.kakao_game_coppa_datePicker);

        InfodeskData infodesk = CoreManager.getInstance().infodesk;

        Calendar calendar = infodesk.getCurrentCalendar();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Capping the picker at the server time keeps birth dates in the future from being chosen.
        datePicker.setMaxDate(infodesk.getServerTime());

        // Starts the picker twenty years before the current date from the infodesk calendar.
        datePicker.updateDate(year - 20, month, day);

        KGLogger.debug("DatePickerFragment", "year: " + year + " month: " + month + " day: " + day);

        TextView text = (TextView) datePickerViews.findViewById(R.id.kakao_game_coppa_desc);

        // The description text is formatted with the minimum age as its only argument.
        text.setText(ResourceHelper.getString(getActivity(), "kakao_game_sdk_coppa_game_desc", new Object[]{minimumAge}));

        Button ok = (Button) datePickerViews.findViewById(R.id.kakao_game_coppa_button);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed even when no listener is set, so the OK button always
                // closes it.
                if (listener != null) {
                    int year = datePicker.getYear();
                    int month = datePicker.getMonth();
                    int day = datePicker.getDayOfMonth();
                    listener.onDateSet(year, month, day);
                }

                dismiss();
            }
        });

        return datePickerViews;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View datePickerViews = createView();

        AlertDialog.Builder builder = null;
        
        // Resetting to -1 makes the first configuration change after the dialog is created always
        // rebuild the content.
        orientation = -1;

        // On API 23 and above the builder uses the activity's own context. Older versions wrap it
        // in the AppCompat dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Dialog));
        }

        builder.setView(datePickerViews);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is not being shown as a dialog, and in that case no
        // key handling is installed.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            // The back key reports a cancel once, on key up, but returning false lets the dialog
            // still handle the key and close. Touches outside the dialog do not close it.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                    return false;
                }
            });
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // A rebuild calls createView again, which resets the picker to its default date, so a date
        // the user picked before rotating is replaced.
        if (orientation < 0 || newConfig.orientation != orientation) {
            View datePickerViews = createView();
            getDialog().setContentView(datePickerViews);
        }

        // Records the orientation that was handled, so that later changes that keep the same
        // orientation do not rebuild the view.
        orientation = newConfig.orientation;

        KGLogger.debug("DatePickerFragment", "onConfigurationChanged!! : " + newConfig.toString() + " orientation: " + orientation);
    }
}
