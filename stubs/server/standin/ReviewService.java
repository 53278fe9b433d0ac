package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the talk review server (test code, not part of the app): POST
 * http://localhost:8787/reviews (urlconfig review_url) with a JSON array of reviews
 * [{"Questions":{...}, "Feedback"?, "EventId", "Time"}]; each review is kept, anything else is refused
 * with 400.
 */
public final class ReviewService extends Service {

    private final List<JSONObject> received = new ArrayList<>();

    /** The reviews received so far, in order. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    @Override
    Reply serve(Call call) {
        if (!call.method.equals("POST")) {
            return Reply.status(405);
        }
        List<JSONObject> reviews = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(call.text());
            for (int i = 0; i < array.length(); i++) {
                JSONObject review = array.getJSONObject(i);
                review.getString("EventId");
                review.getJSONObject("Questions");
                reviews.add(review);
            }
        } catch (JSONException e) {
            return Reply.text(400, e.getMessage());
        }
        received.addAll(reviews);
        return Reply.text(200, "OK");
    }
}
