package de.teldatix.android.eyeguidecf.childform;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.db.ChildManager;

class DialogConfirmListener implements DialogInterface.OnClickListener {

    final ChildCreateFragment fragment;

    DialogConfirmListener(ChildCreateFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The current child is deleted first, then replaced with a default one so the form is
        // blank before going back.
        ChildManager.deleteChild(fragment.child);
        fragment.child = new Child();
        fragment.child.resetToDefaults();
        fragment.refreshViews();
        ((EgcfFragmentActivity) fragment.getActivity()).handleBack();
    }
}
