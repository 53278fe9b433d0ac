/*
 * Writes the child's formatted birthday into the form's date view; DateSetListener runs it after
 * storing a new date.
 */
package de.teldatix.android.eyeguidecf.childform;

class DateTextRunnable implements Runnable {

    final DateSetListener listener;

    DateTextRunnable(DateSetListener listener) {

        this.listener = listener;
    }

    @Override
    public void run() {
        listener.listener.fragment.birthDateView.setText(listener.listener.fragment.child.getBirthdayText());
    }
}
