/*
 * Holds a static int table indexed by SocialLink.Network ordinal. GOOGLEPLUS, LINKEDIN, TWITTER
 * and YOUTUBE get the values 1 to 4, and every other constant's slot stays 0.
 */
package de.teldatix.android.eyeguidecf.util;

import de.teldatix.android.eyeguidecf.catalog.model.SocialLink;

class SocialNetworkSwitchMap {
    /* package */ static final int[] $SwitchMap$de$teldatix$android$eyeguidecf$data$model$social$SocialNetwork;

    static {
        // The table is sized from the run-time count of constants, so every ordinal has a slot.
        $SwitchMap$de$teldatix$android$eyeguidecf$data$model$social$SocialNetwork = new int[SocialLink.Network.values().length];
        try {
            // If a constant is missing at run time, the NoSuchFieldError catch leaves its slot at
            // 0 instead of failing class initialization. The same holds for the three blocks
            // below.
            $SwitchMap$de$teldatix$android$eyeguidecf$data$model$social$SocialNetwork[SocialLink.Network.GOOGLEPLUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$teldatix$android$eyeguidecf$data$model$social$SocialNetwork[SocialLink.Network.LINKEDIN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$teldatix$android$eyeguidecf$data$model$social$SocialNetwork[SocialLink.Network.TWITTER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$de$teldatix$android$eyeguidecf$data$model$social$SocialNetwork[SocialLink.Network.YOUTUBE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
