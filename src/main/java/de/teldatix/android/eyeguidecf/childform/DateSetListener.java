/*
 * Stores the picked date on the child as milliseconds at midnight local time, then refreshes the
 * shown text on the UI thread.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Date;

class DateSetListener implements DatePickerDialog.OnDateSetListener {

    final BirthdayClickListener listener;

    DateSetListener(BirthdayClickListener listener) {

        this.listener = listener;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Date date = new Date();
        // Setting the day to 1 first keeps month changes from rolling over: on the 31st, choosing
        // February would otherwise land in March.
        date.setDate(1);
        date.setYear(year - 1900);
        date.setMonth(monthOfYear);
        date.setDate(dayOfMonth);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);

        listener.fragment.child.setBirthday(Long.valueOf(date.getTime()));
        listener.fragment.getActivity().runOnUiThread(new DateTextRunnable(this));

    }
}
