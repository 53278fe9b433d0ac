/*
 * Looks up the default notification tone and plays it, tagged with notification usage. Before
 * that, it asks the chat fragment to reload its messages if the fragment still has an activity.
 * Any failure while fetching or playing the tone is logged and swallowed, so it cannot undo or
 * block the reload.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * Reloads the chat messages while the fragment is attached and plays the notification sound.
 */
class NotificationSoundTask implements Runnable {
    final ChatFragment owner;

    NotificationSoundTask(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Messages reload only when getActivity() is non-null, but the sound is attempted either way.
        if (owner.getActivity() != null) {
            owner.loadMessages();
        }

        try {
            final Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // The application context is used so the tone can still be played when the fragment
            // has no activity.
            final Ringtone ringtone = RingtoneManager.getRingtone(EyeGuideCFApp.getInstance(), tone);

            // AudioAttributes exist only from API 21 (Lollipop); older devices fall back to the
            // legacy notification stream type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                                                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                                                                .build();
                ringtone.setAudioAttributes(attributes);
            }
            else {
                ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);
            }

            ringtone.play();
        }
        catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
