/*
 * Handles the negative button of the reminder dialog that ExaminationSearch shows; its empty
 * handler leaves only the dialog's default dismissal.
 */
package de.teldatix.android.eyeguidecf.search;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

	final ExaminationSearch search;
	
	CancelListener(final ExaminationSearch search) {
		this.search = search;
	} 
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
