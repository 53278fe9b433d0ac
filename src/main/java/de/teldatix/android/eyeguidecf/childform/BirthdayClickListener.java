/*
 * Opens a date picker preset to the child's current birthday; DateSetListener receives the date
 * the user picks.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Date;

class BirthdayClickListener implements View.OnClickListener {

    final ChildCreateFragment fragment;

    BirthdayClickListener(ChildCreateFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final DatePickerDialog datePicker;

        Date birthDate = fragment.child.getBirthdayDate();

        // Date.getYear counts from 1900 and getMonth is zero-based like the picker's month, so
        // only the year needs adjusting.
        datePicker = new DatePickerDialog(fragment.getActivity(), new DateSetListener(this), birthDate.getYear() + 1900, birthDate.getMonth(), birthDate.getDate());

        datePicker.show();
    }
}
