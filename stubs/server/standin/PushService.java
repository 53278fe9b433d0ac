package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push registration server (test code, not part of the app): GET
 * http://localhost:8787/push/register?platform=&amp;app=&amp;version=&amp;uid=&amp;token=&amp;name=&amp;model=&amp;os=&amp;badge=&amp;alert=&amp;sound=&amp;lang=&amp;mode=&amp;test=
 * (urlconfig apns_url) keeps the device's registration under its token; a "previoustoken"
 * parameter drops the registration of the old token. No token or platform: 400.
 */
public final class PushService extends Service {

    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();

    /** The registrations known now, each with the parameters of its last request. */
    public synchronized List<Map<String, String>> registrations() {
        return new ArrayList<>(devices.values());
    }

    @Override
    Reply serve(Call call) {
        if (!call.path.equals("register")) {
            return Reply.status(404);
        }
        String token = call.param("token");
        if (isEmpty(token) || isEmpty(call.param("platform"))) {
            return Reply.text(400, "token and platform required");
        }
        String previous = call.param("previoustoken");
        if (previous != null) {
            devices.remove(previous);
        }
        devices.put(token, new LinkedHashMap<>(call.params));
        return Reply.text(200, "OK");
    }
}
