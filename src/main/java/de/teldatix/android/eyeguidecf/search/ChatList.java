/*
 * Shows matchmaking contacts as a chat list, reusing MatchmakingList's loading, cache fallback and
 * callbacks, but fetching chat users instead of search matches. Unread counts live on the
 * ContactProfile objects of the stored user; markChatRead bumps a matching profile's count and
 * re-runs the LoadTask over the current result so the list redraws. Rows of view type 14 get an
 * unread-aware holder, and every other type uses the default ItemAdapter holder.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.ContactProfile;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemView;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemAdapter;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemFactory;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.UnreadItemView;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.List;

public class ChatList extends MatchmakingList {

    public ChatList(Uri uri, ViewHost viewHost) {
        super(uri, viewHost);
        // confirmedOnly is declared in MatchmakingList, so it can only be set after super() and
        // overrides the parent's default of false.
        confirmedOnly = true;
    }

    /**
     * Increments the first profile whose id equals userId and restarts the LoadTask on the
     * existing result with the current alpha filter; it returns at the first match, so later
     * duplicates are untouched, and nothing reloads when no id matches.
     */
    private void incrementChatCount(String userId, List<ContactProfile> list) {
        for(ContactProfile contact: list) {
            if(userId.equals(contact.getId())) {
                contact.unreadMessages++;
                startTask(new LoadTask(result, alphaFilter));
                return;
            }
        }
    }

    public void markChatRead(String userId) {
        // Acts only once a result exists and no fetch is pending, so the count is not changed
        // while a load that would refill the list is still running.
        if(result != null && loadingTask == null) {
            Contact contactData = MatchmakingApi.loadUser(EyeGuideCFApp.getInstance());
            if(contactData != null) {
                // Both lists are scanned, so a user present in offers and searches is incremented
                // in each and the list reloads twice.
                incrementChatCount(userId, contactData.offers);
                incrementChatCount(userId, contactData.searches);
            }
        }
    }

    @Override
    public Choice getFilterConfig() {
        // Always builds a new default filter, ignoring the filter taken from
        // MatchmakingApi.criteria in the parent constructor.
        return createDefaultFilter();
    }

    @Override
    protected ItemFactory getResultProvider() {
        return new ChatViewFactory();
    }

    @Override
    protected Choice createDefaultFilter() {
        Choice choice = new Choice();
        choice.put("confirmedOnly", true);
        return choice;
    }

    @Override
    protected AsyncTask<String, Void, Object> createLoadTask() {
        // chatData is loaded in reloadList just before this is called; passing this makes the
        // response arrive in the parent's onSuccess, onHttpError or onException.
        return MatchmakingApi.fetchChatUsers(EyeGuideCFApp.getInstance().getApplicationContext(), false, this,
                chatData);
    }

    @Override
    public Uri getItemUri(Item item) {
        if (item instanceof ContactProfile) {
            ContactProfile person = (ContactProfile) item;
            // Opens the chat screen with the contact's id, full name and photo; any other item
            // type yields null.
            return UriFactory.chatUri(person.getId(), person.getFullName(), person.getPhoto());
        }
        return null;
    }

    @Override
    public String getEmptyMessage() {
        return EyeGuideCFApp.getInstance().getString(R.string.mm_no_chats_found);
    }

    @Override
    protected boolean isAlphaSupported() {
        return false;
    }

    /**
     * The chat list has no filter drawer.
     */
    @Override
    public boolean isFilterHidden() {
        return true;
    }

    class ChatViewFactory extends ItemAdapter {

        @Override
        protected BaseItemView createHolder(int type, View convertView) {
            // The holder is cached on the row view under a per-type tag id, so a recycled view
            // reuses its holder instead of building a new one.
            final int tagId = getTagId(type);
            Object tag = convertView.getTag(tagId);
            BaseItemView holder;
            // 14 is the view type rendered with an unread chat holder
            if(type == 14) {
                // The instanceof check covers a recycled view that carries a holder of another
                // class under the same tag id.
                if(tag != null && tag instanceof UnreadItemView) {
                    holder = (UnreadItemView) tag;
                } else {
                    holder = new UnreadItemView(convertView);
                    convertView.setTag(tagId, holder);
                }
            } else {
                holder = super.createHolder(type, convertView);
            }
            return holder;
        }
    }

}
