/*
 * Runs beacon handling once the content manager finishes initializing; the manager registers one
 * instance per non-empty ranging result. onInitComplete either fires a throttled demo notification
 * or, while the event is active, matches each detected EgBeacon against the configuration tree and
 * fires due actions through the manager. It also unlocks the products of a beacon's hall the first
 * time that hall is seen, tracking the count and notifying when push is enabled. A failed init
 * re-registers the same instance so the work is retried.
 */
package de.teldatix.android.eyeguidecf.beacon;

import android.app.Notification;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.content.ContentItem;
import de.teldatix.android.eyeguidecf.content.PackCallback;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.content.query.ContentQuery;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.hall.HallCodes;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.NotificationFactory;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;

class ClearanceCallback implements PackCallback.FailureCallback {

    /**
     * Shares the manager's context, notification manager and config lookup; beacons is the raw
     * collection from one ranging pass.
     */
    final EgBeaconManager manager;
    final Collection beacons;

    ClearanceCallback(EgBeaconManager manager, Collection beacons) {
        this.manager = manager;
        this.beacons = beacons;
    }

    @Override
    final public void onError(Throwable t) {
        // try again soon.
        EyeGuideCFApp.getInstance().getContentManager().addInitListener(this);
    }

    @Override
    final public void onInitComplete() {
        // The demo check comes first and returns early, so in demo mode the real beacons of this
        // pass are not processed.
        if (manager.shouldRunDemo()) {
            manager.triggerDemo();
            return;
        }

        if (!EgBeaconManager.isEventActive() || beacons == null || beacons.size() <= 0) {
            return;
        }

        // iterate over all beacons which where detected
        for (Beacon b : (Collection<Beacon>) beacons) {
            // Beacons that are not EgBeacon instances are skipped entirely.
            if (b instanceof EgBeacon) {
                EgBeacon egbeacon = (EgBeacon) b;
                // find hierarchical
                List<ConfigNode> configs = manager.findConfigsFor(egbeacon);

                if (configs == null || configs.isEmpty()) {
                    continue;
                }

                // Each matched node's actions include those of its ancestors, so a parent action
                // can reach processActions once per matched child. The second time, its key was
                // just recorded, so the timeout check suppresses it.
                for (ConfigNode configNode : configs) {
                    // process the actions
                    List actions = manager.collectActions(configNode);

                    if (actions != null && actions.size() > 0) {
                        manager.processActions(actions, egbeacon);
                    }
                }

                // unlocking innovations and upselling new hall innovations
                String hallText = HallCodes.getHallCode(egbeacon);
                if (hallText != null) {
                    // The per-hall flag makes the unlock run once per hall; it is set afterwards
                    // even when nothing was left to unlock.
                    if (!EyeGuideCFApp.getInstance().getBooleanPref("hall_clearance_" + hallText, false)) {
                        ContentQuery query = new ContentQuery(hallText);

                        ArrayList<Item> products = query.load(ContentKind.LIST);
                        ArrayList<Item> toUnlock = new ArrayList<>();
                        for (Item p : products) {
                            // Items loaded for the hall are cast to Product, so any other Item
                            // type would throw ClassCastException.
                            if (!((Product) p).isCleared()) {
                                toUnlock.add(p);
                            }
                        }

                        // after this we know the unlocked count
                        if (toUnlock.size() > 0) {
                            AnalyticsTracker.getInstance().trackInnovationUnlock("iBeacon", hallText, toUnlock.size());
                            if (AppSettings.isPushNotificationsEnabled()) {
                                String text;
                                // A hall code of "*" selects the generic message without a hall
                                // name; the singular or plural text follows the unlocked count.
                                if (hallText.equals("*")) {
                                    text = manager.context.getString(toUnlock.size() == 1 ? R.string.ig_innovation_unlocked : R.string.ig_innovations_unlocked, toUnlock.size());
                                } else {
                                    text = manager.context.getString(toUnlock.size() == 1 ? R.string.ig_innovation_unlocked_hall : R.string.ig_innovations_unlocked_hall, toUnlock.size(), hallText);
                                }

                                Notification n = NotificationFactory.createBasicNotification(null, text, UriFactory.innovationHallUri(hallText), null, "beacon");
                                // A fresh object's hash code serves as the notification id, so
                                // posts do not reuse one fixed id.
                                manager.notificationManager.notify(new Object().hashCode(), n);
                            }
                        }

                        EyeGuideCFApp.getInstance().putScopedBoolean("hall_clearance_" + hallText, true);
                    }
                }
            }
        }
    }

    @Override
    final public void onProgress(ContentItem contentItem, PackCallback.PackStage packStage, int packProgress, int packIdsRamining) {
    }

    /**
     * Reports not running and ignores progress; only completion and failure matter here.
     */
    @Override
    final public boolean isRunning() {
        return false;
    }

}
