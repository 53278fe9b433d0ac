/*
 * Runnable that updates a chat message inside the chat fragment's web view by loading two
 * JavaScript calls in order: first changeMessageId with chatId and statusId, then changeStatus
 * with statusId and the localized sent label.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.StringUtils;

class ChatStatusTask implements Runnable {
    final ChatFragment owner;
    final String chatId;
    final String statusId;

    ChatStatusTask(ChatFragment owner, String chatId, String statusId) {
        this.owner = owner;
        this.chatId = chatId;
        this.statusId = statusId;
    }

    @Override
    public void run() {
        // Skipped entirely when getActivity() returns null.
        if (owner.getActivity() != null) {
            String script;

            // Both ids go through StringUtils.quoteString so they are inserted as quoted script
            // arguments, as in changeMessageId(<quoted chatId>, <quoted statusId>). Each script is
            // logged after it is loaded.
            script = String.format("javascript: changeMessageId(%s, %s);", StringUtils.quoteString(chatId),
                                   StringUtils.quoteString(statusId));
            owner.webView.loadUrl(script);
            AppLogger.logInfo(script);

            script = String.format("javascript: changeStatus(%s, %s);", StringUtils.quoteString(statusId),
                                   StringUtils.quoteString(owner.getString(R.string.mm_chat_status_sent)));
            owner.webView.loadUrl(script);
            AppLogger.logInfo(script);
        }
    }
}
