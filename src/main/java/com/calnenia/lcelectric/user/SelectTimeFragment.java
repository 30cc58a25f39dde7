/*
 * Builds a 24-hour time picker whose starting time comes from the Date in the fragment arguments.
 * The reported Date keeps that Date's day, replaces hour and minute, and zeroes the seconds.
 * Example: a start of 2020-03-05 09:15:42 and a pick of 18:05 reports 2020-03-05 18:05:00. The
 * milliseconds carry over unchanged from the start value. The hosting activity must implement
 * DatePickerCallback, or the cast in onTimeSet fails.
 */
package com.calnenia.lcelectric.user;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A 24-hour time picker starting at the given time; the chosen time (on the given day) goes to
 * the activity's DatePickerCallback with this fragment's tag.
 */
public class SelectTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String DATE = "DATE";

    public static SelectTimeFragment newInstance(Date date) {
        SelectTimeFragment fragment = new SelectTimeFragment();
        Bundle args = new Bundle();
        args.putSerializable(DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        c.setTime((Date) getArguments().getSerializable(DATE));
        // The final true selects the 24-hour view, so no AM/PM field is shown.
        return new TimePickerDialog(getActivity(), this,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar c = Calendar.getInstance();
        // Starting from the argument keeps the original calendar day, even when the picked time is
        // earlier than the starting one.
        c.setTime((Date) getArguments().getSerializable(DATE));
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        ((DatePickerCallback) getActivity()).selectedDate(c.getTime(), getTag());
    }
}
