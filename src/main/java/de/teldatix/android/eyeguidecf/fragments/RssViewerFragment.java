/*
 * Shows one RSS feed as a pull-to-refresh list and opens an item either as its link or as HTML
 * built from it. createContentView resolves feedUrl from the fragment's uri. doPreload then fills
 * entries from FeedCache's cache, or by fetching, and preload binds them to the list. Read state
 * is kept per feed as a string set in the app preferences, keyed by FeedCache.urlKey(feedUrl). A
 * click adds the item's link-or-guid to the set, pruneStoredReads drops ids no longer in the feed,
 * and the adapter shows an unread marker for items not in the set.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.content.FeedCache;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.RssParser.FeedItem;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import com.bumptech.glide.Glide;

import eu.erikw.PullToRefreshListView;

import java.io.InterruptedIOException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RssViewerFragment extends BaseFragment2 implements AdapterView.OnItemClickListener {

    /**
     * Set in createContentView. doPreload, the tracking call and every preference read or write
     * use it.
     */
    URL feedUrl;
    private PullToRefreshListView listView;
    private List<FeedItem> entries;
    private TextView networkWarning;
    /**
     * Scroll position saved under "listPos". preload restores it once after setting the adapter,
     * then clears it so later refreshes keep the current position.
     */
    protected Parcelable listState;
    
    /**
     * Keeps only stored ids that still match some entry's link-or-guid, so the set shrinks to the
     * current feed. For example, a stored set {a, b, c} with a feed holding a and c is saved back
     * as {a, c}. It is called only after entries is known to be non-null, which the inner loop
     * needs.
     */
    private void pruneStoredReads() {
        Set<String> original = EyeGuideCFApp.getInstance().getPreferences().getStringSet(FeedCache.getInstance().urlKey(feedUrl), new HashSet<String>());
        Set<String> updated = new HashSet<>();
        
        for(String s: original) {
            boolean found = false;
            for(FeedItem item: entries) {
                if( item.getLinkOrGuid() != null && item.getLinkOrGuid().equals(s) ) {
                    found = true;
                    break;
                }
            }
            if( found ) {
                updated.add(s);
            }
        }
        
        EyeGuideCFApp.getInstance().getPreferences().edit().putStringSet(FeedCache.getInstance().urlKey(feedUrl), updated).apply();
    }
    
    @Override
    protected void preload() {
        // getActivity() is null once the fragment is detached, and then the loaded result is not
        // shown.
        if (getActivity() != null) {
            if (entries != null) {
                FeedCache.getInstance().resetRequestCount(feedUrl);
                RssItemAdapter adapter = new RssItemAdapter(getActivity(), R.layout.text_view, entries);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
                if (listState != null) {
                    listView.onRestoreInstanceState(listState);
                    listState = null;
                }
            } else {
                // With no entries, the adapter is removed, so the empty view networkWarning
                // becomes visible with the no-connection text.
                listView.setAdapter(null);
                networkWarning.setText(R.string.rss_no_connection);
            }
            // Called on both branches, so a running pull-to-refresh always ends.
            listView.onRefreshComplete();
        }
    }

    @Override
    protected void doPreload() {
        try {
            AppLogger.logInfo("requesting " + feedUrl.toString());
            // The cache is tried first. A fetch happens only on a cache miss, and only for a file
            // URL or when the network is available; otherwise entries stays null and preload shows
            // the warning.
            entries = FeedCache.getInstance().getCached(feedUrl);
            if (entries == null) {
                if (UriFactory.isFileScheme(feedUrl.getProtocol()) || EyeGuideCFApp.getInstance().isNetworkAvailable()) {
                    AppLogger.logInfo("cache miss");
                    entries = FeedCache.getInstance().fetch(feedUrl);
                }
            }
            if (entries != null) {
                AppLogger.logInfo("result: feed loaded with " + entries.size() + " entries");
                pruneStoredReads();
            } else {
                AppLogger.logInfo("result: feed not loaded");
            }
        } catch (InterruptedIOException e) {
            // fine
        } catch (Exception e) {
            // Other failures are logged. entries keeps whatever was assigned before the exception,
            // and preload decides from that.
            AppLogger.logNetworkAware(RssViewerFragment.class, e);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rss_viewer, container, false);
        if (uri != null) {
            try {
                // A "feed" parameter takes precedence over "index". An empty index is ignored. A
                // non-numeric index throws NumberFormatException, which the catch logs, leaving
                // feedUrl unset.
                String feedHash = uri.getQueryParameter("feed");
                if (feedHash != null) {
                    feedUrl = FeedCache.getInstance().parseUrl(feedHash);
                } else {
                    String rssIndex = uri.getQueryParameter("index");
                    if (rssIndex != null && !rssIndex.isEmpty()) {
                        feedUrl = FeedCache.getInstance().getFeedUrl(Integer.parseInt(rssIndex));
                    }
                }
            } catch (Exception e) {
                AppLogger.logErrorFor(RssViewerFragment.class, e);
            }
        }
        listView = (PullToRefreshListView) view.findViewById(R.id.rss_viewer_list);
        listView.setTextPullToRefresh(getString(R.string.rss_pull_to_refresh));
        listView.setTextRefreshing(getString(R.string.rss_refreshing));
        listView.setTextReleaseToRefresh(getString(R.string.rss_release_to_refresh));
        listView.setOnRefreshListener(new RefreshListener(this));
        networkWarning = (TextView) view.findViewById(R.id.fragment_rss_viewer_network_warning);
        // networkWarning doubles as the list's empty view, so it shows whenever the adapter is
        // null or empty.
        listView.setEmptyView(networkWarning);
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("listPos");
        } else {
            listState = null;
        }
        if( !noTracking ) {
            AnalyticsTracker.getInstance().trackRssView(FeedCache.getInstance().urlKey(feedUrl));
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the live position, so a rotation before preload has run still passes on the
        // newest state.
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listPos", listState);
    }

    @Override
    public int getContentId() {
        return 0;
    }

    @Override
    protected boolean needsPreload() {
        return true;
    }

    @Override
    protected boolean isLoadingRequired() {
        return true;
    }
    
    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
        if (entries == null) {
            return;
        }
        // A negative position is only logged, with the header count, and the click is ignored.
        if(position < 0) {
            AppLogger.logInfo("requesting item at bad position "+position+" headers: "+listView.getHeaderViewsCount());
            return;
        }
        FeedItem item = entries.get(position);
        AnalyticsTracker.getInstance().trackRssClick(item.getLinkOrGuid());
        // Items without a link-or-guid cannot be marked read. This is also why they always show
        // the unread marker.
        if( item.getLinkOrGuid() != null ) {
            // Copies the stored set before adding to it, because SharedPreferences requires that
            // the set it returns is not modified.
            Set<String> stored = new HashSet<>(EyeGuideCFApp.getInstance().getPreferences().getStringSet(FeedCache.getInstance().urlKey(feedUrl), new HashSet<String>()));
            stored.add(item.getLinkOrGuid());
            EyeGuideCFApp.getInstance().getPreferences().edit().putStringSet(FeedCache.getInstance().urlKey(feedUrl), stored).apply();
        }
        // An item with neither description nor content but with a link opens the link directly.
        // Every other item is rendered as HTML.
        if (TextUtils.isEmpty(item.getDescription()) && TextUtils.isEmpty(item.getContent()) && !TextUtils.isEmpty(item.getLink())) {
            listener.openUri(Uri.parse(item.getLink()));
        } else {
            // If rss_template.html is empty or missing, a fallback page is built: an H2 title, an
            // optional date paragraph, the content and an optional read-more paragraph.
            String template = StorageManager.INSTANCE.readFileText("rss_template.html");
            String title = item.getTitle().trim();
            String date = item.getPubDate() != null ? DateUtils.formatDateWithOptionalTime(item.getPubDate(), true) : "";
            String link = "";
            // The read-more link is added only when there is no full content, that is, when only
            // the description is shown.
            if (TextUtils.isEmpty(item.getContent()) && !TextUtils.isEmpty(item.getLink())) {
                link = "<A HREF=\"" + item.getLink() + "\">" + getString(R.string.rss_read_more) + "</A>";
            }

            String content = !TextUtils.isEmpty(item.getContent()) ? item.getContent() : item.getDescription();
            final String html;
            if (TextUtils.isEmpty(template)) {
                StringBuilder b = new StringBuilder();
                b.append("<H2>").append(title).append("</H2>");
                if (!TextUtils.isEmpty(date)) {
                    b.append("<P>").append(date).append("</P>");
                }
                b.append(content);
                if (!TextUtils.isEmpty(link)) {
                    b.append("<P>").append(link).append("</P>");
                }
                html = b.toString();
            } else {
                // Placeholders are substituted one after another. Text matching a later
                // placeholder inside an earlier substituted value is replaced as well. Content
                // goes in last and is left unchanged.
                html = template.replace("${TITLE}", title)
                        .replace("${DATE}", date)
                        .replace("${READMORE}", link)
                        .replace("${CONTENT}", content);
            }
            // The finished HTML, the plain title and the feed URL are packed into a URI by
            // UriFactory and opened through the listener.
            Uri urlSourceUri = UriFactory.urlSourceUri(html, item.getPlainTitle(), feedUrl);
            listener.openUri(urlSourceUri);
        }
    }

    @Override
    public void populateMenu(Menu menu) {
    }

    /**
     * Uses the view-holder pattern. New rows inflate rss_list_item and cache their child views in
     * the row's tag, and recycled rows take them back from the tag.
     */
    private class RssItemAdapter extends ArrayAdapter {

        public RssItemAdapter(Context context, int resource, List<FeedItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RssItemViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.rss_list_item, parent, false);
                holder = new RssItemViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.rss_image);
                holder.title = (TextView) convertView.findViewById(R.id.rss_title);
                holder.description = (TextView) convertView.findViewById(R.id.rss_desc);
                holder.date = (TextView) convertView.findViewById(R.id.rss_date);
                holder.unreadMarker = convertView.findViewById(R.id.rss_unread);
                convertView.setTag(holder);
            } else {
                holder = (RssItemViewHolder) convertView.getTag();
            }
            FeedItem item = (FeedItem) getItem(position);
            if (item != null) {
                // Visibility is set on every bind, so a recycled row does not keep the image of
                // the item it showed before. Glide loads the enclosure only when images are
                // enabled in the settings.
                boolean needImage = item.getEnclosureUrl() != null && AppSettings.isRssImagesEnabled();
                holder.image.setVisibility(needImage ? View.VISIBLE : View.GONE);
                if (needImage) {
                    Glide.with(getContext())
                            .load(item.getEnclosureUrl())
                            .into(holder.image);
                }
                // The description is shown only when the item also has content; otherwise it is
                // empty. An empty description lets the title use 4 lines instead of 2. A missing
                // title lets the description use 10 lines instead of 2.
                final String content = !TextUtils.isEmpty(item.getContent()) ? item.getDescription().trim() : "";
                holder.title.setText(item.getPlainTitle().trim());
                holder.title.setVisibility(TextUtils.isEmpty(item.getPlainTitle()) ? View.GONE : View.VISIBLE);
                holder.title.setMaxLines(TextUtils.isEmpty(content) ? 4 : 2);
                holder.description.setText(content);
                holder.description.setMaxLines(TextUtils.isEmpty(item.getPlainTitle()) ? 10 : 2);
                holder.date.setText(item.getPubDate() != null ? DateUtils.formatDateWithOptionalTime(item.getPubDate(), true) : "");
                // Read state is looked up per row. An item whose link-or-guid is null is never in
                // the set and always shows the unread marker.
                Set<String> stored = EyeGuideCFApp.getInstance().getPreferences().getStringSet(FeedCache.getInstance().urlKey(feedUrl), new HashSet<String>());
                holder.unreadMarker.setVisibility(stored.contains(item.getLinkOrGuid()) ? View.GONE : View.VISIBLE);
            }
            return convertView;
        }

        private class RssItemViewHolder {

            ImageView image;
            TextView title;
            TextView description;
            View unreadMarker;
            TextView date;

        }

    }

}
