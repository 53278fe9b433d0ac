/*
 * Answers matchmaking calls from in-memory state. serve first handles register, the confirm link
 * and photo downloads without any login check. Every other path needs a known me and device. An
 * unconfirmed device can still reach user (own profile), resend and user/delete, and everything
 * else is served only to confirmed devices. Users, contact requests, messages, pushes and mails
 * live in fields shared by the HTTP calls and the public test methods, and the one counter lastId
 * numbers users and messages alike. Pushes and confirmation mails are only appended to lists that
 * pushes() and mails() hand out as copies, and nextChange keeps each lastChanged strictly above
 * the last one, even within one millisecond.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ezvcard.Ezvcard;
import ezvcard.VCard;

/**
 * Stand-in for the matchmaking server (test code, not part of the app), as
 * matchmaking2.MatchmakingApi calls it under http://localhost:8787/matchmaking/ (urlconfig
 * matchmaking_url). Every call but register names the user and device as ?me=&amp;device=; an unknown
 * user or device, or (except user, user/delete, resend) a device not confirmed by the e-mail link,
 * gets 403.
 * <ul>
 * <li>POST register (multipart: me?, lang, device, deviceToken, themes, vcf, autoConfirm?): creates the
 * user, logs a new device in to the user of the same e-mail, or (me and device known) changes the
 * profile; a new device and a changed e-mail need the confirmation link (GET confirm?id=&amp;device=,
 * sent as mail). Answers the user object (with "reconfirm":true after an e-mail change) or
 * {"error":{"code","message"}} for a missing name or e-mail.</li>
 * <li>GET user&amp;lastChanged= : {"confirmed", "user"? (when changed since)}; GET user&amp;user= : the person</li>
 * <li>POST resend: the confirmation mail again. GET user/delete: unbinds the device, answers the
 * number of devices left (0: the user is gone)</li>
 * <li>POST matches (JSON criteria: themes, search, withPhoto, confirmedOnly, unread):
 * {"recommendations":[persons whose themes meet the user's own], "users":[the other persons]}</li>
 * <li>GET chatusers: {"users":[persons with a confirmed contact or messages, with unread counts]}</li>
 * <li>POST contact&amp;contact= (form message): a contact request; one in each direction confirms the
 * contact. Answers the person.</li>
 * <li>GET messages (peer, created_after?): the messages with the peer, which become read; POST
 * messages/send (uuid, peer, written_at; body the text): {"id"}</li>
 * <li>GET photos/&lt;id&gt;.jpg : the user's photo from the vCard</li>
 * </ul>
 * Pushes the real server would send through FCM are kept in {@link #pushes()} for tests to deliver.
 */
public final class MatchmakingService extends Service {

    private static final String[] FIELDS = {"title", "firstName", "lastName", "fullName", "position", "organization",
            "tel", "email", "web", "headline"};
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** A registered attendee. */
    public static final class User {
        public final String id;
        final Map<String, String> profile = new HashMap<>();
        /** device id -> confirmed by the e-mail link */
        final Map<String, Boolean> devices = new LinkedHashMap<>();
        final Map<String, String> tokens = new HashMap<>();
        String lang = "";
        JSONObject themes = new JSONObject();
        byte[] photo;
        long lastChanged;

        User(String id) {
            this.id = id;
        }

        public String get(String field) {
            return profile.getOrDefault(field, "");
        }

        public User put(String field, String value) {
            profile.put(field, value == null ? "" : value);
            return this;
        }

        public User themes(String json) throws JSONException {
            themes = new JSONObject(json);
            return this;
        }

        public JSONObject themes() {
            return themes;
        }

        public boolean isConfirmed(String device) {
            return Boolean.TRUE.equals(devices.get(device));
        }

        public Set<String> devices() {
            return devices.keySet();
        }
    }

    /** A chat message. */
    public static final class Message {
        public final String id;
        public final String uuid;
        public final String from;
        public final String to;
        public final String text;
        public final Date created = new Date();
        public boolean delivered;
        public boolean read;

        Message(String id, String uuid, String from, String to, String text) {
            this.id = id;
            this.uuid = uuid;
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    /** A push message for the user's devices: their FCM tokens and the data fields. */
    public static final class Push {
        public final String to;
        public final List<String> tokens;
        public final Map<String, String> data = new LinkedHashMap<>();

        Push(User to) {
            this.to = to.id;
            this.tokens = new ArrayList<>(to.tokens.values());
        }

        Push put(String key, String value) {
            data.put(key, value);
            return this;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    /** from -> (to -> message) */
    private final Map<String, Map<String, String>> requests = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Push> pushes = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private int lastId;
    private long lastChange;

    /** A confirmed user that is not on this device, e.g. another attendee to find or to chat with. */
    public synchronized User addUser(String email, String firstName, String lastName, String themesJson)
            throws JSONException {
        User user = new User(String.valueOf(++lastId)).put("email", email).put("firstName", firstName)
                .put("lastName", lastName).put("fullName", firstName + " " + lastName).themes(themesJson);
        user.devices.put("elsewhere", true);
        user.lastChanged = nextChange();
        users.put(user.id, user);
        return user;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Opens the confirmation links of all the user's devices. */
    public synchronized void confirm(String userId) {
        users.get(userId).devices.replaceAll((device, confirmed) -> true);
    }

    /** A contact request as if sent by the user from; one in each direction confirms the contact. */
    public synchronized void contact(String from, String to, String message) {
        request(users.get(from), users.get(to), message);
    }

    /** A chat message as if written by the user from; returns its id. */
    public synchronized String send(String from, String to, String text) {
        return post(users.get(from), users.get(to), null, text).id;
    }

    /** The contact requests the user sent: addressee -> message. */
    public synchronized Map<String, String> contactRequests(String from) {
        return new HashMap<>(requests.getOrDefault(from, new HashMap<>()));
    }

    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    public synchronized List<Push> pushes() {
        return new ArrayList<>(pushes);
    }

    /** The mails sent: "address link". */
    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    @Override
    Reply serve(Call call) throws Exception {
        switch (call.path) {
        case "register":
            return register(call);
        case "confirm":
            User confirming = users.get(call.param("id"));
            if (confirming == null || !confirming.devices.containsKey(call.param("device"))) {
                return Reply.status(404);
            }
            confirming.devices.put(call.param("device"), true);
            return Reply.html(200, "<html><body><p>Your e-mail address is confirmed.</p></body></html>");
        default:
            break;
        }
        if (call.path.startsWith("photos/")) {
            User owner = users.get(call.path.substring(7).replace(".jpg", ""));
            return owner == null || owner.photo == null ? Reply.status(404) : new Reply(200, "image/jpeg", owner.photo);
        }
        User me = users.get(call.param("me"));
        String device = call.param("device");
        if (me == null || !me.devices.containsKey(device)) {
            return Reply.status(403);
        }
        switch (call.path) {
        case "user":
            if (call.param("user") == null) {
                long since = Long.parseLong(call.params.getOrDefault("lastChanged", "0"));
                JSONObject answer = new JSONObject().put("confirmed", me.isConfirmed(device));
                return Reply.json(me.lastChanged > since ? answer.put("user", self(me, call)) : answer);
            }
            break;
        case "resend":
            mail(me, device, call);
            return Reply.json(new JSONObject());
        case "user/delete":
            me.devices.remove(device);
            me.tokens.remove(device);
            if (me.devices.isEmpty()) {
                users.remove(me.id);
                requests.remove(me.id);
                requests.values().forEach(sent -> sent.remove(me.id));
            }
            return Reply.text(200, String.valueOf(me.devices.size()));
        default:
            break;
        }
        if (!me.isConfirmed(device)) {
            return Reply.status(403);
        }
        switch (call.path) {
        case "user":
            User other = users.get(call.param("user"));
            return other == null ? Reply.status(404) : Reply.json(person(me, other, call));
        case "matches":
            return matches(me, new JSONObject(call.body.length == 0 ? "{}" : call.text()), call);
        case "chatusers":
            JSONArray chats = new JSONArray();
            for (User user : users.values()) {
                if (user != me && (isConfirmed(me, user) || !between(me, user).isEmpty())) {
                    chats.put(person(me, user, call));
                }
            }
            for (Message message : messages) {
                message.delivered |= message.to.equals(me.id);
            }
            return Reply.json(new JSONObject().put("users", chats));
        case "contact":
            User addressee = users.get(call.param("contact"));
            if (addressee == null) {
                return Reply.status(404);
            }
            if (addressee == me) {
                return Reply.json(error(400, "You cannot send a contact request to yourself."));
            }
            request(me, addressee, call.params.getOrDefault("message", ""));
            return Reply.json(person(me, addressee, call));
        case "messages":
            return messages(me, users.get(call.param("peer")), call.param("created_after"));
        case "messages/send":
            User peer = users.get(call.param("peer"));
            return peer == null ? Reply.status(404)
                    : Reply.json(new JSONObject().put("id", post(me, peer, call.param("uuid"), call.text()).id));
        default:
            return Reply.status(404);
        }
    }

    private Reply register(Call call) throws JSONException {
        Map<String, String> form = multipart(call);
        VCard card = Ezvcard.parse(form.getOrDefault("vcf", "")).first();
        if (card == null) {
            return Reply.json(error(400, "The profile is missing."));
        }
        Map<String, String> profile = fromVCard(card);
        String email = profile.get("email");
        if (profile.get("firstName").isEmpty() && profile.get("lastName").isEmpty()) {
            return Reply.json(error(422, "Please enter your name."));
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.json(error(422, "Please enter a valid e-mail address."));
        }
        String device = form.getOrDefault("device", "");
        User user = users.get(form.get("me"));
        boolean reconfirm = false;
        if (user != null && user.devices.containsKey(device)) {
            if (!email.equalsIgnoreCase(user.get("email"))) {
                reconfirm = true;
                user.devices.replaceAll((d, confirmed) -> false);
            }
        } else {
            user = null;
            for (User known : users.values()) {
                if (known.get("email").equalsIgnoreCase(email)) {
                    user = known;
                }
            }
            if (user == null) {
                user = new User(String.valueOf(++lastId));
                users.put(user.id, user);
            }
            user.devices.merge(device, "1".equals(form.get("autoConfirm")), Boolean::logicalOr);
        }
        user.profile.putAll(profile);
        user.photo = card.getPhotos().isEmpty() ? null : card.getPhotos().get(0).getData();
        user.lang = form.getOrDefault("lang", "");
        user.themes = new JSONObject(form.getOrDefault("themes", "{}"));
        if (!isEmpty(form.get("deviceToken"))) {
            user.tokens.put(device, form.get("deviceToken"));
        }
        user.lastChanged = nextChange();
        if (!user.isConfirmed(device)) {
            mail(user, device, call);
        }
        JSONObject answer = self(user, call);
        return Reply.json(reconfirm ? answer.put("reconfirm", true) : answer);
    }

    private static Map<String, String> fromVCard(VCard card) {
        Map<String, String> profile = new HashMap<>();
        for (String field : FIELDS) {
            profile.put(field, "");
        }
        if (card.getStructuredName() != null) {
            profile.put("firstName", orEmpty(card.getStructuredName().getGiven()));
            profile.put("lastName", orEmpty(card.getStructuredName().getFamily()));
            if (!card.getStructuredName().getPrefixes().isEmpty()) {
                profile.put("title", card.getStructuredName().getPrefixes().get(0));
            }
        }
        profile.put("fullName", card.getFormattedName() != null ? orEmpty(card.getFormattedName().getValue()).trim()
                : (profile.get("firstName") + " " + profile.get("lastName")).trim());
        if (card.getOrganization() != null && !card.getOrganization().getValues().isEmpty()) {
            profile.put("organization", orEmpty(card.getOrganization().getValues().get(0)));
        }
        if (!card.getEmails().isEmpty()) {
            profile.put("email", orEmpty(card.getEmails().get(0).getValue()).trim());
        }
        if (!card.getTitles().isEmpty()) {
            profile.put("position", orEmpty(card.getTitles().get(0).getValue()));
        }
        if (!card.getUrls().isEmpty()) {
            profile.put("web", orEmpty(card.getUrls().get(0).getValue()));
        }
        if (!card.getTelephoneNumbers().isEmpty()) {
            profile.put("tel", orEmpty(card.getTelephoneNumbers().get(0).getText()));
        }
        if (!card.getNotes().isEmpty()) {
            profile.put("headline", orEmpty(card.getNotes().get(0).getValue()));
        }
        return profile;
    }

    private Reply matches(User me, JSONObject criteria, Call call) throws JSONException {
        JSONObject filter = criteria.optJSONObject("themes");
        String search = criteria.optString("search", "").trim().toLowerCase(Locale.ROOT);
        List<User> recommended = new ArrayList<>();
        JSONArray others = new JSONArray();
        for (User user : users.values()) {
            if (user == me || !user.devices.containsValue(true) || !meets(user, filter)
                    || !(user.get("fullName") + " " + user.get("organization") + " " + user.get("position") + " "
                            + user.get("headline")).toLowerCase(Locale.ROOT).contains(search)
                    || criteria.optBoolean("withPhoto") && user.photo == null
                    || criteria.optBoolean("confirmedOnly") && !isConfirmed(me, user)
                    || criteria.optBoolean("unread") && unread(user, me) == 0) {
                continue;
            }
            if (score(me.themes, user.themes) > 0) {
                recommended.add(user);
            } else {
                others.put(person(me, user, call));
            }
        }
        recommended.sort((a, b) -> score(me.themes, b.themes) - score(me.themes, a.themes));
        JSONArray recommendations = new JSONArray();
        for (User user : recommended) {
            recommendations.put(person(me, user, call));
        }
        return Reply.json(new JSONObject().put("recommendations", recommendations).put("users", others));
    }

    /** The user has, in each theme of the filter, one of its values (of the filter's type, if it names one). */
    private static boolean meets(User user, JSONObject filter) {
        if (filter == null) {
            return true;
        }
        for (Iterator<String> it = filter.keys(); it.hasNext();) {
            String theme = it.next();
            Object wanted = filter.opt(theme);
            Set<String> have = new HashSet<>();
            Set<String> want = new HashSet<>();
            if (wanted instanceof JSONObject) {
                for (Iterator<String> types = ((JSONObject) wanted).keys(); types.hasNext();) {
                    String type = types.next();
                    want.addAll(values(filter, theme, type));
                    have.addAll(values(user.themes, theme, type));
                }
            } else {
                want.addAll(values(filter, theme, null));
                have.addAll(values(user.themes, theme, null));
            }
            have.retainAll(want);
            if (!want.isEmpty() && have.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** How many of my sought values the other offers and of my offered ones the other seeks (plain lists: shared values). */
    private static int score(JSONObject mine, JSONObject theirs) {
        int score = 0;
        for (Iterator<String> it = mine.keys(); it.hasNext();) {
            String theme = it.next();
            if (mine.opt(theme) instanceof JSONObject) {
                score += overlap(values(mine, theme, "search"), values(theirs, theme, "offer"))
                        + overlap(values(mine, theme, "offer"), values(theirs, theme, "search"));
            } else {
                score += overlap(values(mine, theme, null), values(theirs, theme, null));
            }
        }
        return score;
    }

    private static int overlap(Set<String> a, Set<String> b) {
        a.retainAll(b);
        return a.size();
    }

    /** The values of the theme: a plain list counts for any type, a typed one for its type (null: all). */
    private static Set<String> values(JSONObject themes, String theme, String type) {
        Set<String> values = new HashSet<>();
        Object held = themes.opt(theme);
        List<JSONArray> lists = new ArrayList<>();
        if (held instanceof JSONArray) {
            lists.add((JSONArray) held);
        } else if (held instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) held).keys(); it.hasNext();) {
                String key = it.next();
                if (type == null || type.equals(key)) {
                    lists.add(((JSONObject) held).optJSONArray(key));
                }
            }
        }
        for (JSONArray list : lists) {
            for (int i = 0; list != null && i < list.length(); i++) {
                values.add(list.optString(i));
            }
        }
        return values;
    }

    private Reply messages(User me, User peer, String createdAfter) throws JSONException {
        if (peer == null) {
            return Reply.status(404);
        }
        SimpleDateFormat iso = isoFormat();
        Date after = new Date(Long.MIN_VALUE);
        try {
            after = createdAfter == null ? after : iso.parse(createdAfter);
        } catch (ParseException e) {
            // no usable date: all messages
        }
        JSONArray answer = new JSONArray();
        JSONArray read = new JSONArray();
        for (Message message : between(me, peer)) {
            if (message.created.getTime() / 1000 * 1000 > after.getTime()) {
                if (message.to.equals(me.id) && !message.read) {
                    message.delivered = message.read = true;
                    read.put(message.id);
                }
                answer.put(new JSONObject().put("id", message.id).put("message", message.text)
                        .put("created_at", iso.format(message.created)).put("sender_id", message.from)
                        .put("read", message.read ? "1" : "0").put("sent", message.delivered ? "1" : "0"));
            }
        }
        if (read.length() > 0) {
            pushes.add(new Push(peer).put("type", "chat").put("id_read_list", read.toString()));
        }
        return Reply.json(answer);
    }

    private Message post(User from, User to, String uuid, String text) {
        for (Message message : messages) {
            if (uuid != null && uuid.equals(message.uuid) && message.from.equals(from.id)) {
                return message;
            }
        }
        Message message = new Message(String.valueOf(++lastId), uuid, from.id, to.id, text);
        messages.add(message);
        Push push = new Push(to).put("type", "chat").put("sender_id", from.id).put("id", message.id)
                .put("title", from.get("fullName")).put("message", text);
        if (from.photo != null) {
            push.put("avatar", "http://localhost:" + StandInServer.HTTP_PORT + photoPath(from));
        }
        pushes.add(push);
        return message;
    }

    private void request(User from, User to, String message) {
        requests.computeIfAbsent(from.id, f -> new HashMap<>()).put(to.id, message);
        if (isConfirmed(from, to)) {
            pushes.add(new Push(to).put("type", "confirm").put("peer_id", from.id)
                    .put("message", from.get("fullName") + " has confirmed your contact request."));
        }
    }

    private boolean isConfirmed(User a, User b) {
        return requests.getOrDefault(a.id, new HashMap<>()).containsKey(b.id)
                && requests.getOrDefault(b.id, new HashMap<>()).containsKey(a.id);
    }

    private List<Message> between(User a, User b) {
        List<Message> found = new ArrayList<>();
        for (Message message : messages) {
            if (message.from.equals(a.id) && message.to.equals(b.id) || message.from.equals(b.id) && message.to.equals(a.id)) {
                found.add(message);
            }
        }
        return found;
    }

    private int unread(User from, User to) {
        int count = 0;
        for (Message message : between(from, to)) {
            count += message.to.equals(to.id) && !message.read ? 1 : 0;
        }
        return count;
    }

    /** The user's own profile, as register and user answer it. */
    private JSONObject self(User user, Call call) throws JSONException {
        JSONObject json = new JSONObject().put("id", user.id);
        for (String field : FIELDS) {
            json.put(field, user.get(field));
        }
        if (user.photo != null) {
            json.put("photo", call.base() + photoPath(user));
        }
        return json.put("lastChanged", user.lastChanged).put("themes", user.themes);
    }

    /** Another user as the viewer sees them: contact data only once the contact is confirmed. */
    private JSONObject person(User viewer, User user, Call call) throws JSONException {
        boolean confirmed = isConfirmed(viewer, user);
        JSONObject json = self(user, call);
        json.remove("lastChanged");
        if (!confirmed) {
            json.remove("email");
            json.remove("tel");
            json.remove("web");
        }
        return json.put("lang", user.lang).put("match_confirmed", confirmed)
                .put("match_requested", requests.getOrDefault(viewer.id, new HashMap<>()).containsKey(user.id))
                .put("unread_messages", unread(user, viewer));
    }

    private static String photoPath(User user) {
        return "/matchmaking/photos/" + user.id + ".jpg?ts=" + user.lastChanged;
    }

    private void mail(User user, String device, Call call) {
        mails.add(user.get("email") + " " + call.base() + "/matchmaking/confirm?id=" + user.id + "&device=" + device);
    }

    private long nextChange() {
        lastChange = Math.max(lastChange + 1, System.currentTimeMillis());
        return lastChange;
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The fields of a multipart/form-data body; each value read as UTF-8. */
    private static Map<String, String> multipart(Call call) {
        Map<String, String> fields = new HashMap<>();
        String type = call.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return fields;
        }
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "");
        for (String part : new String(call.body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                String value = part.substring(head + 4);
                value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
                fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
