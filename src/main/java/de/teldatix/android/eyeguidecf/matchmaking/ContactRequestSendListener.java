/*
 * Dialog OK handler that sends the contact request. It takes the stored user's id as sender, the
 * shown person's id as recipient and the text typed into the request input, and passes them along
 * with a ContactRequestCallback that handles the reply.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;

class ContactRequestSendListener implements DialogInterface.OnClickListener {
    final ContactRequestDialogListener owner;

    ContactRequestSendListener(ContactRequestDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final BaseEntity user = MatchmakingApi.loadUser(owner.fragment.getContext());
        MatchmakingApi.sendContactMessage(owner.fragment
                .getContext(), new ContactRequestCallback(this), user.getId(), owner.fragment.person.getId(),
                                          owner.fragment.contactRequestInput.getText()
                                                                            .toString());
    }
}
