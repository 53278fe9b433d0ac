package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the content update server (test code, not part of the app). Under
 * http://localhost:8787/content/ (urlconfig kcheck_url, kdownload_url, crashreport_url):
 * <ul>
 * <li>GET check?app=&amp;lang=&amp;data=&amp;pics=&amp;web= : {"text", "packagelist":[{"package",
 * "version", "size"}]} with the newest pack of each kind that is newer than the version the app sent</li>
 * <li>GET packs/&lt;appNameBase&gt;/&lt;version&gt;/&lt;appKeyPrefix&gt;_&lt;kind&gt;_&lt;localVersion&gt;_&lt;version&gt;.zip : the pack</li>
 * <li>POST crashreport?name= : a log file, kept as an {@link Upload} of kind "crashreport"</li>
 * </ul>
 * and on https://packs.example/eccpack/ (Basic authentication required, its password not checked):
 * getAndroidAppVersion.php?name=&amp;appversion= answers the newest app version code set by
 * {@link #setNewestAppVersion} (404 while none is set), getDumps.php?name= keeps a dump upload.
 */
public final class ContentService extends Service {

    /** A file the app uploaded. */
    public static final class Upload {
        /** "crashreport" or "dump" */
        public final String kind;
        /** The name parameter, e.g. "app.log_1234_alt". */
        public final String name;
        public final String body;

        Upload(String kind, String name, String body) {
            this.kind = kind;
            this.name = name;
            this.body = body;
        }
    }

    private final Map<String, TreeMap<Long, byte[]>> packs = new HashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final List<String> downloads = new ArrayList<>();
    private int newestAppVersion;
    private String updateText = "New content ($(SIZE))";

    final Service packHost = new Service() {
        @Override
        Reply serve(Call call) {
            String auth = call.header("Authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                return Reply.status(401);
            }
            synchronized (ContentService.this) {
                if (call.path.equals("getAndroidAppVersion.php")) {
                    return newestAppVersion > 0 ? Reply.text(200, newestAppVersion + "\n") : Reply.status(404);
                }
                if (call.path.equals("getDumps.php") && call.method.equals("POST")) {
                    uploads.add(new Upload("dump", call.param("name"), call.text()));
                    return Reply.text(200, "OK");
                }
            }
            return Reply.status(404);
        }
    };

    /** The version code that getAndroidAppVersion.php answers; 0 answers 404. */
    public synchronized void setNewestAppVersion(int versionCode) {
        newestAppVersion = versionCode;
    }

    /** Offers the zip as the pack of the kind ("data", "pics" or "web") with the version (e.g. 20250101120000). */
    public synchronized void addPack(String kind, long version, byte[] zip) {
        packs.computeIfAbsent(kind, k -> new TreeMap<>()).put(version, zip);
    }

    /** The title of the update offer; $(SIZE) is filled in by the app. */
    public synchronized void setUpdateText(String text) {
        updateText = text;
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The file names of the packs downloaded so far. */
    public synchronized List<String> downloads() {
        return new ArrayList<>(downloads);
    }

    @Override
    Reply serve(Call call) throws Exception {
        if (call.path.equals("check")) {
            JSONArray list = new JSONArray();
            for (String kind : new String[] {"data", "pics", "web"}) {
                TreeMap<Long, byte[]> held = packs.getOrDefault(kind, new TreeMap<>());
                if (!held.isEmpty() && held.lastKey() > version(call.param(kind))) {
                    list.put(new JSONObject().put("package", kind).put("version", held.lastKey().toString())
                            .put("size", held.lastEntry().getValue().length));
                }
            }
            return Reply.json(new JSONObject().put("text", updateText).put("packagelist", list));
        }
        if (call.path.startsWith("packs/") && call.path.endsWith(".zip")) {
            String file = call.path.substring(call.path.lastIndexOf('/') + 1);
            String[] parts = file.substring(0, file.length() - 4).split("_");
            if (parts.length >= 4) {
                byte[] zip = packs.getOrDefault(parts[parts.length - 3], new TreeMap<>())
                        .get(version(parts[parts.length - 1]));
                if (zip != null) {
                    downloads.add(file);
                    return new Reply(200, "application/zip", zip);
                }
            }
            return Reply.status(404);
        }
        if (call.path.equals("crashreport") && call.method.equals("POST")) {
            uploads.add(new Upload("crashreport", call.param("name"), new String(call.body, StandardCharsets.UTF_8)));
            return Reply.text(200, "OK");
        }
        return Reply.status(404);
    }

    private static long version(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
