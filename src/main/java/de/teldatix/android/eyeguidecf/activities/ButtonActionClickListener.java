/*
 * Click handler for a dialog button view that always dismisses the host's dialog and, only for the
 * listener built with button id 14, also advances AdManager's nag.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.view.View;

import de.teldatix.android.eyeguidecf.content.AdManager;

class ButtonActionClickListener implements View.OnClickListener{
    final BaseDialogActivity host;
    final int buttonId;

    ButtonActionClickListener(BaseDialogActivity host, int buttonId) {
        this.host = host;
        this.buttonId = buttonId;
    }

    @Override
    public void onClick(View v) {
        host.dismissDialog();
        if (buttonId == 14) {
            AdManager.getInstance().advanceNag();
        }
    }
}
