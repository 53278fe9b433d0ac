package de.teldatix.android.eyeguidecf.matchmaking;

import android.view.Menu;
import android.view.View;

import de.teldatix.android.eyeguidecf.search.ChatList;

import java.util.Collection;

public class SearchResultsFragment extends MatchmakingListFragment implements PushListener {
    public SearchResultsFragment() {
        this.suppressTextChange = true;
    }

    @Override
    public boolean isChatOpen(String chatPartnerId) {
        // mark the chat as read in the list
        ((ChatList) getListController()).markChatRead(chatPartnerId);

        // Always false, after the chat has been marked read.
        return false;
    }

    @Override
    public void onMessageReceived(String chatPartnerId, String messageId) {
        // this fragment does not display any notification of its own
    }

    @Override
    public void onMessagesRead(Collection<String> messageIds) {
        // this fragment does not display any notification of its own
    }

    @Override
    public void onResume() {
        // Registered before super.onResume(); onPause() clears it again before super.onPause().
        PushNotificationManager.getInstance().setListener(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        PushNotificationManager.getInstance().setListener((PushListener) null);
        super.onPause();
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        // Hidden after the base class has handled the data, on every load.
        filterPreview.setVisibility(View.GONE);
    }

    @Override
    public void populateMenu(Menu menu) {
    }

    @Override
    public int getContentId() {
        return -1;
    }

}
