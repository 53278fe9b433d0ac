/*
 * Handles the positive button of the reminder dialog by asking ExaminationSearch to request
 * calendar permission, whose result with request code 2 leads to the calendar export.
 */
package de.teldatix.android.eyeguidecf.search;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {

	final ExaminationSearch search;
	
	ConfirmListener(final ExaminationSearch search) {
		this.search = search;
	} 
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		search.requestCalendarPermission();
	}

}
