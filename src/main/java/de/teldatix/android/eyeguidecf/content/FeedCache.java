/*
 * Downloads and parses RSS feeds named by index in the app's "rssFeeds" config, keeps remote
 * results in memory, and tracks per feed how many items are new since the user last reset the
 * count. fetch reads the whole response, parses it, filters and merges local file feeds with inbox
 * items, counts items newer than the stored "rss_req_" timestamp, and writes that count under
 * "rss_req_cnt". getNewItemCount refetches when the cached list is missing or over an hour old,
 * then reads the stored count. resetRequestCount moves the timestamp to now and zeroes the count.
 */
package de.teldatix.android.eyeguidecf.content;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.RssParser;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import de.teldatix.android.eyeguidecf.AppLogger;

public final class FeedCache {

    private static FeedCache instance;

    /**
     * Keyed by the full url.toString(), unlike the preference keys from urlKey, and holds remote
     * feeds only.
     */
    private final Map<String, List<RssParser.FeedItem>> cache = new HashMap<String, List<RssParser.FeedItem>>();

    private FeedCache() {
    }

    /**
     * Reads the stream to its end in 16 KB chunks so the connection can be closed before parsing
     * starts.
     */
    private byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        int bytesRead;
        while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        output.flush();
        return output.toByteArray();
    }

    public static FeedCache getInstance() {
        if (FeedCache.instance == null) {
            FeedCache.instance = new FeedCache();
        }
        return FeedCache.instance;
    }

    /**
     * Builds the suffix for the per-feed preference keys, so a local feed keeps its counters when
     * the absolute path to its file changes.
     */
    public String urlKey(URL url) {
        String urlKey;
        if (UriFactory.isFileScheme(url.getProtocol())) {
            // file URLs are keyed by their relative path
            urlKey = UriFactory.relativePath(url);
        } else {
            urlKey = url.toString();
        }
        return urlKey;
    }

    /**
     * Every call downloads and parses again. The cache is only written here, never read.
     */
    public List<RssParser.FeedItem> fetch(URL url) throws IOException, XmlPullParserException {
        RssParser parser = new RssParser();
        List<RssParser.FeedItem> feeds;
        Boolean isLocalFile = UriFactory.isFileScheme(url.getProtocol());
        URLConnection connection = url.openConnection();
        InputStream input = connection.getInputStream();
        byte[] bytes;
        try {
            bytes = readAll(input);
        } finally {
            input.close();
        }
        try {
            feeds = parser.parse(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            // connection.getURL() gives the URL after any redirects. A parse failure after a
            // redirect to another host is reported as a ConnectException, while one on the
            // requested host keeps its original exception.
            if (url.getHost().equals(connection.getURL().getHost())) {
                throw e;
            } else {
                throw new ConnectException("rethrowing as ConnectException: " + e.toString());
            }
        }
        // local feeds only show items whose pub date has already passed
        if (isLocalFile) {
            long now = new Date().getTime();
            List<RssParser.FeedItem> visibleFeeds = new ArrayList<RssParser.FeedItem>();
            for (RssParser.FeedItem feedItem : feeds) {
                // Items with a future pub date stay hidden until it passes. Items without one are
                // dropped and only logged.
                if (feedItem.getPubDate() != null && feedItem.getPubDate().getTime() <= now) {
                    visibleFeeds.add(feedItem);
                } else if (feedItem.getPubDate() == null) {
                    AppLogger.logError("rss item without pub date");
                }
            }
            // append stored inbox items up to now
            visibleFeeds.addAll(InboxStore.getInboxItemsBefore(now));
            // Sorting newest first interleaves the inbox items with the feed items by date.
            Collections.sort(visibleFeeds, new FeedItemDateComparator(this));
            feeds = visibleFeeds;
        }

        long lastCnt = 0;
        String lastReq = EyeGuideCFApp.getInstance().getStringPrefOrDefault("rss_req_" + urlKey(url), null);
        // With no stored request time, for example before the first reset, every item counts as
        // new. A feed of 12 items then gives 12.
        if (lastReq == null) {
            lastCnt = feeds.size();
        } else {
            long lastReqMillis = DateUtils.parseCompactTimestamp(lastReq);
            for (RssParser.FeedItem feedItem : feeds) {
                Date pubDate = feedItem.getPubDate();
                if (pubDate != null) {
                    String pubTime = DateUtils.formatCompactTimestamp(pubDate);
                    // The pub date goes through the compact timestamp format before comparing, so
                    // both sides have the same precision as the stored request time.
                    if (DateUtils.parseCompactTimestamp(pubTime) > lastReqMillis) {
                        lastCnt++;
                    }
                }
            }
        }
        // cache all but local file feeds
        if (!isLocalFile) {
            // Local file feeds are never stored, so getCached returns null for them and
            // getNewItemCount fetches them on every call.
            this.cache.put(url.toString(), feeds);
        }
        EyeGuideCFApp.getInstance().getPreferences().edit().putLong("rss_req_cnt" + urlKey(url), lastCnt).apply();
        return feeds;
    }

    /**
     * Marks now as the last request time. Later fetches count only items published after it.
     */
    public void resetRequestCount(URL url) {
        EyeGuideCFApp.getInstance().putStringPref("rss_req_" + urlKey(url), DateUtils.currentCompactTimestamp());
        EyeGuideCFApp.getInstance().getPreferences().edit().putLong("rss_req_cnt" + urlKey(url), 0).apply();
    }

    /**
     * Throws when the index is out of range or the configured URL cannot be parsed.
     */
    public long getNewItemCount(int feedIndex) throws Exception {
        URL url = this.getFeedUrl(feedIndex);
        if (url == null) {
            throw new Exception("Feed URL for index(" + Integer.toString(feedIndex) + ") does not exists!");
        }
        List<RssParser.FeedItem> feeds = this.getCached(url);
        // 3600 * 1000 ms is one hour. The age is taken from the first item's fetch date only.
        if (feeds == null || feeds.isEmpty() || DateUtils.isOlderThan(feeds.get(0).getFetchDate(), 3600 * 1000)) {
            this.fetch(url);
        }
        return EyeGuideCFApp.getInstance().getPreferences().getLong("rss_req_cnt" + urlKey(url), 0);
    }

    public void removeCached(URL url) {
        this.cache.remove(url.toString());
    }

    public URL getFeedUrl(int index) {
        Object[] feeds = (Object[]) EyeGuideCFApp.getInstance().getUiCustomConfig().get("rssFeeds");
        if (feeds != null && index >= 0 && index < feeds.length) {
            return this.parseUrl((String) feeds[index]);
        }
        return null;
    }

    /**
     * Anything starting with "http", which includes "https", is used as it is. Any other value is
     * turned into a file URI. A malformed value is logged and gives null.
     */
    public URL parseUrl(String feedFilePath) {
        try {
            if (feedFilePath.startsWith("http")) {
                return new URL(feedFilePath);
            } else {
                // local files need to be expanded to absolute path
                return new URL(UriFactory.fileUri(feedFilePath).toString());
            }
        } catch (MalformedURLException mf) {
            AppLogger.logErrorFor(FeedCache.class, mf);
            return null;
        }
    }

    public List<RssParser.FeedItem> getCached(URL url) {
        return this.cache.get(url.toString());
    }

    public int getFeedCount() {
        Object[] feeds = (Object[]) EyeGuideCFApp.getInstance().getUiCustomConfig().get("rssFeeds");
        if (feeds != null) {
            return feeds.length;
        } else {
            return 0;
        }
    }
}
