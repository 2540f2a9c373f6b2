// Stand-in for com.doomonafireball.betterpickers.calendardatepicker.CalendarDatePickerDialog
// (betterpickers library): a support DialogFragment that shows android.app.DatePickerDialog and
// reports the picked date and the dismissal through the library's listeners.
package com.doomonafireball.betterpickers.calendardatepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class CalendarDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        /** monthOfYear is zero-based, as in java.util.Calendar. */
        void onDateSet(CalendarDatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnDateSetListener onDateSetListener;
    private OnDismissListener onDismissListener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    /** Needed by the fragment manager to recreate the dialog; it opens on today's date. */
    public CalendarDatePickerDialog() {
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        monthOfYear = today.get(Calendar.MONTH);
        dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
    }

    /** The context is not kept; the picker is built on the hosting activity when shown. */
    public CalendarDatePickerDialog(Context context) {
        this();
    }

    /** Sets the listener and the date shown when the dialog opens; monthOfYear is zero-based. */
    public void initialize(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        this.onDateSetListener = listener;
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.onDateSetListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), this, year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The next opening starts on the date just picked.
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(this, year, monthOfYear, dayOfMonth);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
