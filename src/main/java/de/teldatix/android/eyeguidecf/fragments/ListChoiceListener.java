/*
 * Handles a tap in a two-choice dialog. It passes the full items list to the map fragment's
 * showItemChoice, together with firstItems for index 0 and secondItems for any other index.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

import java.util.List;

class ListChoiceListener implements DialogInterface.OnClickListener
{

    final MapFragment owner;
    final List items;
    final List firstItems;
    final List secondItems;

    ListChoiceListener(final MapFragment owner, final List items, final List firstItems, final List secondItems)
    {
        this.owner = owner;
        this.items = items;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
    }

    @Override public void onClick(final DialogInterface dialog, final int which)
    {
        // For example, an index of 1 or 2 both select secondItems.
        owner.showItemChoice(items, which == 0 ? firstItems : secondItems);
    }
}
