/*
 * When run, it dismisses the fragment's splash and calls AdManager.advanceNag. Both happen only if
 * the fragment is still attached and its BaseDialogActivity still shows a dialog whose id is 14;
 * otherwise nothing happens.
 */
package de.teldatix.android.eyeguidecf.fragments;

import de.teldatix.android.eyeguidecf.activities.BaseDialogActivity;
import de.teldatix.android.eyeguidecf.content.AdManager;

class DelayedSyncRunnable implements Runnable
{

    final BaseFragment2 owner;

    DelayedSyncRunnable(final BaseFragment2 owner) { this.owner = owner; }

    @Override
    public void run()
    {
        if ((owner.getActivity() != null) && (((BaseDialogActivity)owner.getActivity()).getDialog() != null)
                && (((BaseDialogActivity)owner.getActivity()).getDialogId() == 14)) {
            owner.dismissSplash();
            AdManager.getInstance().advanceNag();
        }
    }
}
