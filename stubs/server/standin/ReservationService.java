package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the talk sign-up service (test code, not part of the app), as
 * data.service.Reservations calls it under http://localhost:8787/reservations (urlconfig
 * event_registration_url):
 * <ul>
 * <li>GET status?event=&amp;user= : [{"registered":"true"|"false","state"}]</li>
 * <li>GET profile?user= : [{"event","registered":"true","state"}] for each talk the user is signed up for</li>
 * <li>POST signup (form event, user, firstName, lastName): 200, or 409 when the talk is fully booked</li>
 * <li>POST signout (form event, user): 200</li>
 * </ul>
 * Each talk has {@link #DEFAULT_CAPACITY} places unless {@link #setCapacity} says otherwise; its state
 * is GREEN, YELLOW when a fifth of the places or fewer are left, RED when none are. A request
 * without event or user gets 400.
 */
public final class ReservationService extends Service {

    public static final int DEFAULT_CAPACITY = 20;

    private final Map<String, Integer> capacities = new HashMap<>();
    private final Map<String, Map<String, String>> registrations = new HashMap<>();

    public synchronized void setCapacity(String event, int places) {
        capacities.put(event, places);
    }

    /** The users signed up for the talk, each with "first last" as given. */
    public synchronized Map<String, String> registrations(String event) {
        return new LinkedHashMap<>(signedUp(event));
    }

    private Map<String, String> signedUp(String event) {
        return registrations.computeIfAbsent(event, e -> new LinkedHashMap<>());
    }

    private String state(String event) {
        int capacity = capacities.getOrDefault(event, DEFAULT_CAPACITY);
        int free = capacity - signedUp(event).size();
        return free <= 0 ? "RED" : free <= capacity / 5 ? "YELLOW" : "GREEN";
    }

    private JSONObject status(String event, String user) throws JSONException {
        return new JSONObject().put("registered", String.valueOf(signedUp(event).containsKey(user)))
                .put("state", state(event));
    }

    @Override
    Reply serve(Call call) throws Exception {
        String event = call.param("event");
        String user = call.param("user");
        if (call.path.equals("profile") && !isEmpty(user)) {
            JSONArray answer = new JSONArray();
            for (String talk : registrations.keySet()) {
                if (registrations.get(talk).containsKey(user)) {
                    answer.put(status(talk, user).put("event", talk));
                }
            }
            return Reply.json(answer);
        }
        if (isEmpty(event) || isEmpty(user)) {
            return Reply.status(400);
        }
        boolean post = call.method.equals("POST");
        if (call.path.equals("signup") && post) {
            if (!signedUp(event).containsKey(user)) {
                if (state(event).equals("RED")) {
                    return Reply.status(409);
                }
                signedUp(event).put(user, (call.params.getOrDefault("firstName", "") + " "
                        + call.params.getOrDefault("lastName", "")).trim());
            }
        } else if (call.path.equals("signout") && post) {
            signedUp(event).remove(user);
        } else if (!call.path.equals("status")) {
            return Reply.status(404);
        }
        return Reply.json(new JSONArray().put(status(event, user)));
    }
}
