/*
 * Builds a date picker whose starting day comes from the Date given to newInstance, kept in the
 * fragment arguments so it survives the fragment being recreated. The reported Date keeps the
 * starting value's time of day and replaces only year, month and day. Example: a start of
 * 2020-03-05 14:30 and a pick of 2021-07-10 reports 2021-07-10 14:30. The hosting activity must
 * implement DatePickerCallback, or the cast in onDateSet throws ClassCastException.
 */
package com.calnenia.lcelectric.user;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker starting at the given date; the chosen day goes to the activity's
 * DatePickerCallback with this fragment's tag.
 */
public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private static final String DATE = "DATE";

    public static SelectDateFragment newInstance(Date date) {
        SelectDateFragment fragment = new SelectDateFragment();
        Bundle args = new Bundle();
        args.putSerializable(DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, as DatePickerDialog expects, so the fields pass straight
        // through without adjustment.
        c.setTime((Date) getArguments().getSerializable(DATE));
        return new DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // Re-reading the argument rather than building a fresh Calendar is what carries the
        // original hour, minute and second into the result.
        c.setTime((Date) getArguments().getSerializable(DATE));
        c.set(year, month, dayOfMonth);
        ((DatePickerCallback) getActivity()).selectedDate(c.getTime(), getTag());
    }
}
