/*
 * Runnable posted by ChatLoadCallback after a successful reply to refresh the fragment's listener
 * on the UI thread.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

class ChatViewRefreshTask implements Runnable {
    final ChatLoadCallback owner;

    ChatViewRefreshTask(ChatLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.listener.refresh();
    }
}
