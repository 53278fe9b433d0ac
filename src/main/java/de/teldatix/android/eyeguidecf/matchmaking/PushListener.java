/*
 * Callbacks that PushNotificationManager uses to report sent and read messages and to ask whether
 * a chat is open.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import java.util.Collection;

public interface PushListener
{
	void onMessageReceived(String requestId, String messageId);
	void onMessagesRead(Collection<String> messageIds);
	boolean isChatOpen(String partnerId);
}
