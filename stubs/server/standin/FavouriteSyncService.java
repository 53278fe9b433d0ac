package standin;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the favourites sync server (test code, not part of the app), as db.AppContext
 * calls it: POST http://localhost:8787/sync/favourites?app=&amp;lang=&amp;model=&amp;uid=... (urlconfig
 * kwebtours_url) with {"favorites":[{"id","type","state","title","modified","order"}],
 * "removed":[{"id","type"}]}, and one login:
 * <ul>
 * <li>user=&amp;password= (the template holds password=$(PASSWORD)): unknown user 404, wrong password 401</li>
 * <li>email= (no $(PASSWORD) in the template): unknown e-mail 404; the first device gets a
 * confirmation mail (204), stays locked until the link GET sync/confirm?email=&amp;uid= is opened (401),
 * then syncs; any other device is refused with 409</li>
 * <li>access_token= (a web login): a token granted by {@link #grantToken}, else 401</li>
 * </ul>
 * A sync answers 200 with the account's favourites after merging: what the device removed since its
 * last sync is removed, what it sends is added, the later "modified" wins. The device sends what it
 * holds and takes the answer as its list, so what it neither sends nor removed (what a new install
 * lacks, or another device added) stays in the account.
 */
public final class FavouriteSyncService extends Service {

    private static final class Account {
        final String password;
        final Map<String, JSONObject> favourites = new LinkedHashMap<>();
        String device;
        String pendingDevice;

        Account(String password) {
            this.password = password;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<String> mails = new ArrayList<>();

    /** An account with user name and password, or (password null) one that logs in by e-mail. */
    public synchronized void addAccount(String user, String password) {
        accounts.put(key(user), new Account(password));
    }

    /** Lets the web login's access token stand for the account. */
    public synchronized void grantToken(String user, String token) {
        tokens.put(token, key(user));
    }

    /** Adds a favourite to the account as if another device had synced it. */
    public synchronized void putFavourite(String user, String type, String id, String title) throws JSONException {
        String modified = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
        accounts.get(key(user)).favourites.put(type + "\n" + id, new JSONObject().put("id", id).put("type", type)
                .put("state", 4).put("title", title).put("modified", modified).put("order", 0));
    }

    /** The favourites the account holds now. */
    public synchronized List<JSONObject> favourites(String user) {
        return new ArrayList<>(accounts.get(key(user)).favourites.values());
    }

    /** Opens the confirmation link of the e-mail account's last mail. */
    public synchronized void confirm(String email) {
        Account account = accounts.get(key(email));
        account.device = account.pendingDevice;
        account.pendingDevice = null;
    }

    /** The mails sent: "address link". */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    /** True if a password account has this password (the exhibitor appointment page's check). */
    synchronized boolean isPassword(String password) {
        for (Account account : accounts.values()) {
            if (account.password != null && account.password.equals(password)) {
                return true;
            }
        }
        return false;
    }

    private static String key(String user) {
        return user.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    Reply serve(Call call) throws Exception {
        String uid = call.params.getOrDefault("uid", "");
        String email = call.param("email");
        if (call.path.equals("confirm") && email != null && accounts.containsKey(key(email))
                && uid.equals(accounts.get(key(email)).pendingDevice)) {
            confirm(email);
            return Reply.html(200, "<html><body><p>Confirmed. Please sync again.</p></body></html>");
        }
        if (!call.path.equals("favourites") || !call.method.equals("POST")) {
            return Reply.status(404);
        }
        Account account;
        if (call.param("user") != null) {
            account = accounts.get(key(call.param("user")));
            if (account == null) {
                return Reply.status(404);
            }
            if (account.password == null || !account.password.equals(call.param("password"))) {
                return Reply.status(401);
            }
        } else if (email != null) {
            account = accounts.get(key(email));
            if (account == null) {
                return Reply.status(404);
            }
            if (account.device != null && !account.device.equals(uid)) {
                return Reply.status(409);
            }
            if (account.device == null) {
                if (uid.equals(account.pendingDevice)) {
                    return Reply.status(401);
                }
                account.pendingDevice = uid;
                mails.add(email + " " + call.base() + "/sync/confirm?email=" + URLEncoder.encode(email, "UTF-8")
                        + "&uid=" + URLEncoder.encode(uid, "UTF-8"));
                return Reply.status(204);
            }
        } else if (call.param("access_token") != null) {
            account = accounts.get(tokens.get(call.param("access_token")));
            if (account == null) {
                return Reply.status(401);
            }
        } else {
            return Reply.status(400);
        }
        return Reply.json(new JSONObject().put("favorites", merge(account, call.text())));
    }

    private static JSONArray merge(Account account, String request) throws JSONException {
        JSONObject body = new JSONObject(request);
        JSONArray sent = body.getJSONArray("favorites");
        JSONArray removed = body.optJSONArray("removed");
        for (int i = 0; removed != null && i < removed.length(); i++) {
            account.favourites.remove(removed.getJSONObject(i).getString("type") + "\n" + removed.getJSONObject(i).getString("id"));
        }
        Map<String, JSONObject> fromDevice = new LinkedHashMap<>();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject favourite = sent.getJSONObject(i);
            fromDevice.put(favourite.getString("type") + "\n" + favourite.getString("id"), favourite);
        }
        for (Map.Entry<String, JSONObject> entry : fromDevice.entrySet()) {
            JSONObject held = account.favourites.get(entry.getKey());
            if (held == null || entry.getValue().optString("modified").compareTo(held.optString("modified")) >= 0) {
                account.favourites.put(entry.getKey(), entry.getValue());
            }
        }
        return new JSONArray(account.favourites.values());
    }
}
