/*
 * Pairs a feed type with a stack of link targets and makes the pair Parcelable. writeToParcel and
 * the Parcel constructor must keep the same field order: the type's ordinal first, then the
 * targets as a typed array.
 */
package de.teldatix.android.eyeguidecf.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Stack;

import de.teldatix.android.eyeguidecf.config.tabs.TabController.FeedType;

public final class NavigationHistory implements Parcelable
{
    final FeedType type;
    Stack<LinkTarget> history;

    public NavigationHistory(FeedType type, Stack<LinkTarget> history) {
        this.type = type;
        this.history = history;
    }

    public Stack<LinkTarget> getHistory() {
        return history;
    }

    public FeedType getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is stored by ordinal. Reordering the FeedType constants would map saved
        // histories to the wrong type.
        dest.writeInt(type.ordinal());
        // A Stack lists its entries bottom to top, so the array holds the oldest entry first.
        LinkTarget targets[] = new LinkTarget[history.size()];
        targets = history.toArray(targets);
        dest.writeTypedArray(targets, flags);
    }

    protected NavigationHistory(Parcel in) {
        type = FeedType.values()[in.readInt()];
        LinkTarget targets[] = in.createTypedArray(LinkTarget.CREATOR);
        history = new Stack<>();
        // Pushing in array order rebuilds the original stack, with the last-written entry back on
        // top.
        for (LinkTarget target : targets)
            history.push(target);
    }

    public static final Parcelable.Creator<NavigationHistory> CREATOR = new NavigationHistoryCreator();
}
