package de.teldatix.android.eyeguidecf.catalog.model;

import android.net.Uri;

import java.util.Locale;

/**
 * A link to a page of an exhibitor in a social network or its blog. The network follows from the
 * address.
 */
public class SocialLink {
    public enum Network {
        FACEBOOK("facebook."),
        GOOGLEPLUS("plus.google."),
        LINKEDIN("linkedin."),
        XING("xing."),
        BLOG(null),
        YOUTUBE("youtube."),
        TWITTER("twitter."),
        INSTAGRAM("instagram."),
        PINTEREST("pinterest."),
        KUNUNU("kununu."),
        VIMEO("vimeo."),
        INVALID(null);

        private final String host;

        Network(String host) {
            this.host = host;
        }

        /** The network of the address: by its host; any other web address is a blog. */
        public static Network of(String url) {
            String host = url == null ? null : Uri.parse(url.trim()).getHost();
            if (host == null) {
                return INVALID;
            }
            host = host.toLowerCase(Locale.ROOT);
            for (Network n : values()) {
                if (n.host != null && (host.startsWith(n.host) || host.contains("." + n.host))) {
                    return n;
                }
            }
            return BLOG;
        }
    }

    private final String url;
    private final Network network;

    public SocialLink(String url) {
        this.url = url == null ? null : url.trim();
        this.network = Network.of(url);
    }

    public String getUrl() {
        return url;
    }

    public Network getNetwork() {
        return network;
    }

    /** Social networks open outside the app; a blog may open in the app's browser. */
    public boolean isExternal() {
        return network != Network.BLOG;
    }
}
