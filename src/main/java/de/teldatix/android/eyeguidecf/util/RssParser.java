/*
 * Parses an RSS document from an InputStream into a list of FeedItem objects with an
 * XmlPullParser. parse places the parser on the channel element and always closes the stream.
 * readChannel walks the channel's children, handing each item to readItem and skipping everything
 * else. readItem fills the item's fields through readTextElement and readText. HTML from
 * content:encoded is rewritten by fixLinkTags and searched by extractImageSrc for a first image,
 * which becomes the enclosure URL unless an enclosure element supplies a url attribute.
 */
package de.teldatix.android.eyeguidecf.util;

import android.os.Build;
import android.text.Html;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssParser {

    /**
     * Requires the parser to be on <channel> and loops until its matching end tag. Each child
     * element is either read fully by readItem or skipped, so the loop's next() never stops on a
     * child's end tag. Text and whitespace events are passed over.
     */
    private List<FeedItem> readChannel(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        List<FeedItem> items = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, namespace, "channel");
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals("item")) {
                items.add(readItem(parser));
            } else {
                skip(parser);
            }
        }

        return items;
    }

    /**
     * Returns the element's text and leaves the parser on the following tag. For an empty element,
     * next() lands on the end tag at once and "" is returned. If a child element follows the text,
     * the require in readTextElement then fails.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }

        return result;
    }

    /**
     * Consumes the current element and all its descendants by tracking depth. For <a><b/></a> the
     * depth goes 1 → 2 → 1 → 0, stopping on </a>. It throws IllegalStateException if not called on
     * a start tag.
     */
    private void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    public List<FeedItem> parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(in, null);
            // The first nextTag lands on the root element, the second on the root's first child
            // element. That child must be <channel>, or readChannel's require throws.
            parser.nextTag();

            parser.nextTag();

            return readChannel(parser);
        } finally {
            in.close();
        }
    }

    /**
     * With namespace processing off, a null namespace makes every require check only the event
     * type and the name.
     */
    static private final String namespace = null;

    /**
     * Collects the known children of one <item>. Unknown elements are skipped, and a repeated
     * element overwrites the earlier value. Missing fields stay null; FeedItem's getters turn
     * title, description, link and content into "" but leave the enclosure URL null.
     */
    private FeedItem readItem(XmlPullParser parser) throws IOException, XmlPullParserException {
        String title = null;
        String description = null;
        String link = null;
        String content = null;
        String pubDate = null;
        String guid = null;
        String enclosureUrl = null;

        parser.require(XmlPullParser.START_TAG, namespace, "item");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            if (name.equals("title")) {
                title = readTextElement(parser, name);
            } else if (name.equals("description")) {
                description = readTextElement(parser, name);
            } else if (name.equals("link")) {
                link = readTextElement(parser, name);
            } else if (name.equals(("content:encoded"))) {
                String rawContent = readTextElement(parser, name);
                // The image search runs on the trimmed text, while content keeps the untrimmed
                // text. It only fills enclosureUrl if no enclosure URL has been set yet.
                if (enclosureUrl == null)
                    enclosureUrl = extractImageSrc(rawContent.trim());
                content = fixLinkTags(rawContent);
            } else if (name.equals("pubDate")) {
                pubDate = readTextElement(parser, name);
            } else if (name.equals("guid")) {
                guid = readTextElement(parser, name);
            } else if (name.equals("enclosure")) {
                // The attribute must be read before skip moves the parser past the element.
                // Without a url attribute, any image URL taken earlier from content is kept.
                String url = parser.getAttributeValue(null, "url");
                if (url == null)
                    url = enclosureUrl;
                skip(parser);
                enclosureUrl = url;
            } else {
                skip(parser);
            }
        }

        return new FeedItem(title, description, link, content, pubDate, guid, enclosureUrl);
    }

    // turns "<link target>" tags into "<a href="target">" anchors
    private String fixLinkTags(String rawContent) {
        // Removes this literal text first, so it does not end up inside the quoted href.
        rawContent = rawContent.replaceAll(" - external-link-new-window \"Opens external link in new window\"", "");
        // Puts a closing quote before the first '>' after each "<link", so the later replacement
        // produces a quoted href. Example: <link x>t</link> → <link x">t</link> → <a
        // href="x">t</a>.
        int i = rawContent.indexOf("<link");
        while (i > -1) {
            // Moving past the start of the current match makes the next indexOf find a later
            // "<link". The search for '>' starts inside "<link", which holds no '>'.
            i += 3;
            int j = rawContent.indexOf(">", i);
            // A "<link" with no later '>' gets no closing quote.
            if (j > -1)
                rawContent = rawContent.substring(0, j) + "\"" + rawContent.substring(j, rawContent.length());
            i = rawContent.indexOf("<link", i);
        }

        // Only "<link " followed by a space becomes an anchor opening; every "</link>" becomes
        // "</a>".
        return rawContent.replaceAll("<link ", "<a href=\"")
                .replaceAll("</link>", "</a>");
    }

    /**
     * Parses the HTML as XML and returns the src of the first <img> start tag. It returns null
     * when there is no img, when the img has no src, or when the parser throws before reaching an
     * img, because both exceptions are swallowed.
     */
    private String extractImageSrc(String rawContent) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(rawContent));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("img")) {
                    return parser.getAttributeValue(null, "src");
                }
            }
        } catch (XmlPullParserException e) {

        } catch (IOException e) {

        }

        return null;
    }

    /**
     * Checks that the parser is on <tag>, reads its text and checks that it ended on </tag>, so
     * the caller's loop resumes just after the element.
     */
    private String readTextElement(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, tag);
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, tag);
        return title;
    }

    /**
     * One parsed item, holding the raw strings from the feed plus the time it was built.
     */
    public static class FeedItem {
        private final String title;
        private final String link;
        private final String description;
        private final String content;
        private final String pubDate;
        private final String guid;
        private final Date fetchDate;
        private final String enclosureUrl;

        private boolean read;

        public FeedItem(String title, String description, String link, String content, String pubDate, String guid, String enclosureUrl) {
            this.title = title;
            this.description = description;
            this.link = link;
            this.content = content;
            this.pubDate = pubDate;
            this.guid = guid;
            read = false;
            // Records when the item was parsed, not when it was published.
            fetchDate = new Date();
            this.enclosureUrl = enclosureUrl;
        }

        public String getContent() {
            return content == null ? "" : content;
        }

        public String getDescription() {
            return description == null ? "" : description;
        }

        /**
         * Prefers guid and falls back to link only when guid is null. It returns null when both
         * are null, and an empty guid is still returned as is.
         */
        public String getLinkOrGuid() {
            return (guid == null && null != link) ? link : guid;
        }

        public String getEnclosureUrl() {
            return enclosureUrl;
        }

        public String getLink() {
            return link == null ? "" : link;
        }

        /**
         * A null or empty pubDate gives null without calling DateUtils.parseAnyDate; any other
         * string is parsed again on each call.
         */
        public Date getPubDate() {
            if (null == pubDate || pubDate.isEmpty())
                return null;
            else
                return DateUtils.parseAnyDate(pubDate);
        }

        public Date getFetchDate() {
            return fetchDate;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        /**
         * Strips HTML markup, using FROM_HTML_MODE_LEGACY on N and later and the older overload
         * before that. Any literal "&shy" left in the text is removed.
         */
        public String getPlainTitle() {
            String titleWithFormatting = getTitle().trim();
            String result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(
                    titleWithFormatting, Html.FROM_HTML_MODE_LEGACY).toString()
                    : Html.fromHtml(titleWithFormatting).toString();
            return result.replace("&shy", "");
        }
    }
}
