/*
 * Static pass-throughs to ReceiverService. resetRegistration marks the service unregistered before
 * updating the topic; refreshRegistration only updates the topic.
 */
package de.teldatix.android.eyeguidecf.util;

import de.teldatix.android.eyeguidecf.gcm.ReceiverService;

public class ReceiverServiceHelper {
    public static String getRegistrationId() {
        return ReceiverService.getToken();
    }

    public static void resetRegistration() {
        ReceiverService.markUnregistered();
        ReceiverService.updateTopic();
    }

    public static void refreshRegistration() {
        ReceiverService.updateTopic();
    }
}
