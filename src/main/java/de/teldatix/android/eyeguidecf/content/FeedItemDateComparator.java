/*
 * Orders feed items by publication date, newest first, by negating the ascending Date comparison.
 */
package de.teldatix.android.eyeguidecf.content;

import de.teldatix.android.eyeguidecf.util.RssParser;

import java.util.Comparator;

class FeedItemDateComparator implements Comparator<RssParser.FeedItem> {

	FeedItemDateComparator(FeedCache p_feedCache) {
	}

	@Override
	public int compare(RssParser.FeedItem item1, RssParser.FeedItem item2) {
		return -item1.getPubDate().compareTo(item2.getPubDate());
	}
}
