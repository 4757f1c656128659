package backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The backend stand-in's main-menu endpoints (log-out, background location upload) and the counters
 * that the main screen shows, which the list replies carry: total_coupon (bottle), chat_count
 * (unread "chats" rows to the user), notification_count (unread "newsfeed" rows to the user) and
 * membership_text (crown). Users' online_status is "online", "idle" or "offline".
 */
public class MenuApi {

    public static void register(final Backend b) {
        // both posts name the user by id_user (the main screen's log-out, LocationTrace)
        b.on("logout", r -> {
            JSONObject user = b.first("users", "id", r.get("id_user"));
            if (user == null) {
                return Backend.failed("No such user.");
            }
            user.put("gcm_id", "").put("device_id", "").put("online_status", "offline");
            return Backend.success("You have been logged out.", null);
        });

        b.on("update_location", r -> {
            JSONObject user = b.first("users", "id", r.get("id_user"));
            if (user == null) {
                return Backend.failed("No such user.");
            }
            if (r.get("latitude").isEmpty() || r.get("longitude").isEmpty()) {
                return Backend.failed("Location missing.");
            }
            user.put("latitude", r.get("latitude")).put("longitude", r.get("longitude"))
                    .put("online_status", "online").put("last_active", now());
            return Backend.success("Location updated.", null);
        });
    }

    /** The user named by the request's id_user (or u_id, user_id). */
    public static JSONObject user(Backend b, Backend.Request r) {
        for (String field : new String[]{"id_user", "u_id", "user_id"}) {
            if (!r.get(field).isEmpty()) return b.first("users", "id", r.get(field));
        }
        return null;
    }

    /** Puts the main screen's counters for the user on a reply. */
    public static JSONObject counters(Backend b, JSONObject reply, JSONObject user) throws Exception {
        String id = user.getString("id");
        return reply.put("total_coupon", user.optString("total_coupon", "0"))
                .put("chat_count", String.valueOf(unread(b, "chats", "to_id", id)))
                .put("notification_count", String.valueOf(unread(b, "newsfeed", "to_userID", id)))
                .put("membership_text", new JSONObject()
                        .put("membership_title", user.optString("membership_title"))
                        .put("points", user.optString("points", "0"))
                        .put("membership_id", user.optString("membership_id")));
    }

    /** Rows of the table addressed to the user (field) and not read yet. */
    public static int unread(Backend b, String table, String field, String id) {
        int n = 0;
        for (JSONObject row : b.where(table, field, id)) {
            if (!"yes".equalsIgnoreCase(row.optString("is_read"))) n++;
        }
        return n;
    }

    /** Adds a news-feed entry (notification_type, from, to, text) with the fields its reader takes. */
    public static JSONObject notify(Backend b, String type, JSONObject from, String to, String text) throws Exception {
        return b.insert("newsfeed", "id", new JSONObject().put("notification_type", type)
                .put("from_userID", from.getString("id")).put("to_userID", to)
                .put("name", name(from)).put("profile_image", from.optString("profile_image"))
                .put("notification_msg", text).put("device_notification_msg", text)
                .put("addedon", now()).put("is_read", "no"));
    }

    public static String name(JSONObject user) {
        return (user.optString("fName") + " " + user.optString("lName")).trim();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
