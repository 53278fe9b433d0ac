/*
 * When run, it dismisses the fragment's splash, but only if the fragment is still attached and its
 * activity, cast to BaseDialogActivity, still shows a dialog whose id is 23.
 */
package de.teldatix.android.eyeguidecf.fragments;

import de.teldatix.android.eyeguidecf.activities.BaseDialogActivity;

class DelayedCloseRunnable implements Runnable
{

    final BaseFragment2 owner;

    DelayedCloseRunnable(final BaseFragment2 owner) { this.owner = owner; }

    @Override
    public void run()
    {
        if ((owner.getActivity() != null) && (((BaseDialogActivity)owner.getActivity()).getDialog() != null)
                && (((BaseDialogActivity)owner.getActivity()).getDialogId() == 23)) {
            owner.dismissSplash();
        }
    }
}
