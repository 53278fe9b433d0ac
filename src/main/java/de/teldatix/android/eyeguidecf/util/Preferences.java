/*
 * Parses plist XML text into one map of settings and reads values back from it. parse replaces
 * that map as a whole, and readValue walks the pull parser recursively, turning each element into
 * a Java value. The typed getters all read through get and convert loosely: numeric strings count
 * as numbers, and numbers count as booleans. A missing or unconvertible value gives the stated
 * default or null. Nested dicts and arrays come back as parsed, as Map, String[] or Object[].
 * Before parse is called, every getter sees an empty map.
 */
package de.teldatix.android.eyeguidecf.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import de.teldatix.android.eyeguidecf.AppLogger;

/**
 * The settings of a property list (plist) file: a dict of keys whose values are string, integer,
 * real, true/false, date, data (kept as text), array (String[] if all its values are strings, else
 * Object[]) or dict (Map).
 */
public class Preferences {
    private Map<String, Object> values = new HashMap<String, Object>();

    /**
     * Reads the plist text into these settings, replacing the old ones. With lenient, empty or
     * broken text leaves the settings empty instead of throwing.
     */
    public void parse(String plist, boolean lenient) {
        // Reset first, so that empty or broken text never leaves the previous settings in place.
        values = new HashMap<String, Object>();
        if (plist == null || plist.trim().isEmpty()) {
            if (lenient) {
                return;
            }
            throw new IllegalArgumentException("empty plist");
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(plist));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // The first start tag other than plist is taken as the root value, and parsing
                // stops after it. Only a dict root is kept; any other root leaves the settings
                // empty.
                if (parser.getEventType() == XmlPullParser.START_TAG && !"plist".equals(parser.getName())) {
                    Object root = readValue(parser);
                    if (root instanceof Map) {
                        values = castMap(root);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            values = new HashMap<String, Object>();
            if (!lenient) {
                throw new IllegalArgumentException("broken plist", e);
            }
            AppLogger.logThrowable(Preferences.class.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** Reads the value whose start tag the parser is on, up to its end tag. */
    private static Object readValue(XmlPullParser parser) throws Exception {
        String tag = parser.getName();
        if ("dict".equals(tag)) {
            Map<String, Object> map = new HashMap<String, Object>();
            // Each value goes under the most recent key. A value with no key before it is stored
            // under null, and a repeated key keeps the later value.
            String key = null;
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if ("key".equals(parser.getName())) {
                    key = parser.nextText();
                } else {
                    map.put(key, readValue(parser));
                }
            }
            return map;
        }
        if ("array".equals(tag)) {
            List<Object> list = new ArrayList<Object>();
            boolean strings = true;
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                list.add(readValue(parser));
                // One non-string element makes the whole result an Object[], so string "a" then
                // integer 1 gives Object[] {"a", 1L}. An empty array stays a String[] of length 0.
                strings &= list.get(list.size() - 1) instanceof String;
            }
            // an array of strings is a String[] (callers cast it so), any other an Object[]
            return strings ? list.toArray(new String[0]) : list.toArray();
        }
        if ("true".equals(tag) || "false".equals(tag)) {
            // true and false are empty elements, so nextTag moves onto their end tag and the
            // caller's loop continues after it.
            parser.nextTag();
            return Boolean.valueOf("true".equals(tag));
        }
        // nextText reads up to the end tag. Any tag not handled below, such as string or data,
        // comes back as its trimmed text.
        String text = parser.nextText().trim();
        if ("integer".equals(tag)) {
            // Integers are kept as Long, so getInt truncates them through intValue. A malformed
            // number throws NumberFormatException, which parse catches.
            return Long.valueOf(text);
        }
        if ("real".equals(tag)) {
            return Double.valueOf(text);
        }
        if ("date".equals(tag)) {
            // Only this form with a literal Z suffix parses; any other date text throws
            // ParseException, which parse catches.
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(text);
        }
        return text;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public Object get(String key) {
        return values.get(key);
    }

    public Object getValue(String key) {
        return get(key);
    }

    public Object getValue(String key, Object defaultValue) {
        Object v = get(key);
        return v == null ? defaultValue : v;
    }

    public Object getWithDefault(String key, Object defaultValue) {
        return getValue(key, defaultValue);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object v = get(key);
        // Containers are not turned into text: a dict or array gives the default. Long, Double,
        // Boolean and Date values use toString, so integer 5 gives "5".
        return v == null || v instanceof Map || v instanceof Object[] ? defaultValue : v.toString();
    }

    public String getStringPrefOrDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    /** The text in the device language (key_<language>) if there is one, else the text of the key. */
    public String getText(String key) {
        // With device language "de" and key "title", "title_de" is tried first, then "title".
        String localized = getString(key + "_" + Locale.getDefault().getLanguage());
        return localized != null ? localized : getString(key);
    }

    public String getUrl(String key) {
        return getString(key);
    }

    /** true, "true", "yes" or a number other than 0. */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object v = get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            // intValue truncates, so real 0.5 counts as false.
            return ((Number) v).intValue() != 0;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            // Any other string, including "no" and the empty string, gives false rather than the
            // default.
            return "true".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s) || "1".equals(s);
        }
        return defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean isTrue(String key) {
        return getBoolean(key, false);
    }

    private Number number(String key) {
        Object v = get(key);
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof String) {
            try {
                // Numeric strings parse as Double, so "3.9" gives 3 from both getInt and getLong.
                return Double.valueOf(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public int getInt(String key, int defaultValue) {
        Number n = number(key);
        return n == null ? defaultValue : n.intValue();
    }

    public int getIntValue(String key) {
        return getInt(key, 0);
    }

    public long getLong(String key, long defaultValue) {
        Number n = number(key);
        return n == null ? defaultValue : n.longValue();
    }

    public double getDouble(String key, double defaultValue) {
        Number n = number(key);
        return n == null ? defaultValue : n.doubleValue();
    }

    public Date getDate(String key) {
        Object v = get(key);
        return v instanceof Date ? (Date) v : null;
    }

    public Object[] getArray(String key) {
        Object v = get(key);
        // A String[] is also an Object[], so string arrays match here too.
        return v instanceof Object[] ? (Object[]) v : null;
    }

    public String[] getStringArray(String key, String[] defaultValue) {
        Object[] a = getArray(key);
        if (a == null) {
            return defaultValue;
        }
        String[] result = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            // Non-string elements become their toString, so 1L becomes "1".
            result[i] = a[i] == null ? null : a[i].toString();
        }
        return result;
    }

    public Map<String, String> getStringMap(String key) {
        Object v = get(key);
        if (!(v instanceof Map)) {
            return null;
        }
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, Object> e : castMap(v).entrySet()) {
            result.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
        }
        return result;
    }

    public Map<String, Integer> getIntMap(String key) {
        Object v = get(key);
        if (!(v instanceof Map)) {
            return null;
        }
        Map<String, Integer> result = new HashMap<String, Integer>();
        for (Map.Entry<String, Object> e : castMap(v).entrySet()) {
            Object o = e.getValue();
            if (o instanceof Number) {
                result.put(e.getKey(), ((Number) o).intValue());
            } else if (o != null) {
                try {
                    // Text that Integer.valueOf cannot parse, such as "1.5" or "abc", is left out
                    // of the result, as are null values.
                    result.put(e.getKey(), Integer.valueOf(o.toString().trim()));
                } catch (NumberFormatException ex) {
                    // not a number: left out
                }
            }
        }
        return result;
    }
}
