package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the web server of the fair's remote pages and news feeds (test code, not part of the
 * app), under http://localhost:8787/:
 * <ul>
 * <li>rss/&lt;feed&gt;.xml : an RSS 2.0 channel of the items added with {@link #addNews}, newest first</li>
 * <li>pages/&lt;path&gt; : a file put with {@link #put}; otherwise pages/&lt;name&gt;.html is a plain page
 * titled with its name</li>
 * <li>pages/contact/&lt;exhibitor&gt;/&lt;password&gt; : the exhibitor's appointment request form; the
 * password must be that of a sync account ({@link FavouriteSyncService#addAccount}), else 401; it is
 * empty after the e-mail sign-in, which has none</li>
 * </ul>
 */
public final class PagesService extends Service {

    private static final class Item {
        final String title;
        final String description;
        final String link;
        final Date date = new Date();

        Item(String title, String description, String link) {
            this.title = title;
            this.description = description;
            this.link = link;
        }
    }

    private final FavouriteSyncService sync;
    private final Map<String, List<Item>> feeds = new HashMap<>();
    private final Map<String, Reply> files = new HashMap<>();

    PagesService(FavouriteSyncService sync) {
        this.sync = sync;
    }

    /** Publishes a news item (dated now) in the feed, e.g. "news" for rss/news.xml. */
    public synchronized void addNews(String feed, String title, String description, String link) {
        feeds.computeIfAbsent(feed, f -> new ArrayList<>()).add(new Item(title, description, link));
    }

    /** Serves the bytes at pages/&lt;path&gt;, e.g. put("talk1.pdf", "application/pdf", bytes). */
    public synchronized void put(String path, String contentType, byte[] content) {
        files.put(path, new Reply(200, contentType, content));
    }

    @Override
    Reply serve(Call call) {
        String context = call.exchange.getHttpContext().getPath();
        if (context.equals("/rss/") && call.path.endsWith(".xml")) {
            return rss(call.path.substring(0, call.path.length() - 4));
        }
        if (files.containsKey(call.path)) {
            return files.get(call.path);
        }
        String[] contact = call.path.split("/", -1);
        if (contact.length == 3 && contact[0].equals("contact")) {
            if (!contact[2].isEmpty() && !sync.isPassword(contact[2])) {
                return Reply.html(401, "<html><body><p>Wrong password.</p></body></html>");
            }
            return Reply.html(200, "<html><body><h1>Appointment request</h1><form id=\"kontakt\" method=\"post\">"
                    + "<input type=\"hidden\" name=\"exhibitor\" value=\"" + escape(contact[1]) + "\">"
                    + "<textarea name=\"message\"></textarea><input type=\"submit\"></form></body></html>");
        }
        if (call.path.endsWith(".html") && !call.path.contains("/")) {
            String title = escape(call.path.substring(0, call.path.length() - 5));
            return Reply.html(200, "<html><head><title>" + title + "</title></head><body><h1>" + title
                    + "</h1></body></html>");
        }
        return Reply.status(404);
    }

    private Reply rss(String feed) {
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(escape(feed)).append("</title>");
        List<Item> items = feeds.getOrDefault(feed, new ArrayList<>());
        for (int n = items.size(); n > 0; n--) {
            Item item = items.get(n - 1);
            xml.append("<item><title>").append(escape(item.title)).append("</title><description>")
                    .append(escape(item.description)).append("</description><link>").append(escape(item.link))
                    .append("</link><guid>").append(feed).append('-').append(n).append("</guid><pubDate>")
                    .append(rfc822.format(item.date)).append("</pubDate></item>");
        }
        return new Reply(200, "application/rss+xml; charset=utf-8",
                xml.append("</channel></rss>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
