/*
 * Runs on the chat fragment's main-thread handler and marks a set of messages read in the web
 * view, joining one changeStatus call per id into a single javascript: URL that is loaded and
 * logged.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.StringUtils;

import java.util.Collection;
import java.util.Iterator;

class MarkReadRunnable implements Runnable {
    final ChatFragment fragment;
    final Collection messageIds;

    MarkReadRunnable(ChatFragment chatFragment, Collection collection) {
        fragment = chatFragment;
        messageIds = collection;
    }

    @Override
    public void run() {
        // A detached fragment is skipped because getString needs an attached fragment.
        if (fragment.getActivity() == null) return;

        String js = "javascript: ";

        // E.g. two ids give two changeStatus calls in one URL; an empty collection loads only the
        // prefix.
        for (Iterator it = messageIds.iterator(); it.hasNext(); ) {
            String messageId = (String) it.next();
            String status = fragment.getString(R.string.mm_chat_status_read);
            js += String.format("changeStatus(%s, %s);", StringUtils.quoteString(messageId), StringUtils.quoteString(status));
        }

        fragment.webView.loadUrl(js);
        AppLogger.logInfo(js);
    }
}
