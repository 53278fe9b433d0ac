/*
 * Runnable posted by ChatLoadCallback after a 403 reply to refresh the fragment's listener on the
 * UI thread.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

class ChatViewRetryTask implements Runnable {
    final ChatLoadCallback owner;

    ChatViewRetryTask(ChatLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.listener.refresh();
    }
}
