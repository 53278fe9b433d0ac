/*
 * Turns one action map from the beacon configuration into an immutable record holding notification
 * text, an optional link, a validity window, a once flag, a delay and a trigger type. ConfigNode
 * builds these while parsing. The beacon manager reads them to decide whether to fire a
 * notification, and uses buildKey to keep trigger history for each action.
 */
package de.teldatix.android.eyeguidecf.beacon;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.util.DateUtils;

import java.util.Date;
import java.util.Map;

public final class BeaconAction {

    public enum ActionTrigger {
        ActionTriggerEnter,
        ActionTriggerVoting
    }

    private final String text;
    private final Uri url;
    private final Date start;
    private final Date end;
    private final boolean once;
    private final int triggerDelay;
    private final ActionTrigger triggerType;
    private final String id;
    private final String[] interests;

    @SuppressWarnings("unchecked")
    public BeaconAction(Map<String, Object> data) {
        text = (String) data.get("text");

        String urlStr = (String) data.get("url");
        this.url = urlStr != null ? Uri.parse(urlStr) : null;

        start = (Date) data.get("start");
        end = (Date) data.get("end");

        Boolean bo = (Boolean) data.get("once");
        once = bo != null ? bo.booleanValue() : false;

        Integer triggerDelayInt = (Integer) data.get("triggerDelay");
        triggerDelay = triggerDelayInt != null ? triggerDelayInt.intValue() : 0;

        // Only the exact string "voting" selects the voting trigger; any other string, or no key
        // at all, means enter.
        if (data.containsKey("triggerType")) {
            String str = (String) data.get("triggerType");
            switch (str) {
                case "voting":
                    triggerType = ActionTrigger.ActionTriggerVoting;
                    break;
                default:
                    triggerType = ActionTrigger.ActionTriggerEnter;
            }

        } else {
            triggerType = ActionTrigger.ActionTriggerEnter;
        }

        id = (String) data.get("id"); // id is optional.

        interests = (String[]) data.get("interests");
    }

    public Date getEnd() {
        return end;
    }

    public String getId() {
        return id;
    }

    public Date getStart() {
        return start;
    }

    public String getText() {
        return text;
    }


    public int getTriggerDelay() {
        return triggerDelay;
    }

    public Uri getUrl() {
        return url;
    }

    public boolean isOnce() {
        return once;
    }

    public boolean hasInterests() {
        return AppSettings.hasInterestMatch(interests);
    }

    private String formatDate(Date d) {
        return d != null ? DateUtils.formatDate(d) : "*";
    }

    /**
     * Builds the trigger-history key from the node path, both dates ("*" when open) and the delay.
     * For example, path UUID_12 with no dates and delay 0 gives UUID_12_*_*_0. Actions of one node
     * that share dates and delay therefore share one key and one history.
     */
    public String buildKey(ConfigNode confignode) {
        return confignode.getPath() + "_" + formatDate(getStart()) + "_" + formatDate(getEnd()) + "_" + triggerDelay;
    }

}
