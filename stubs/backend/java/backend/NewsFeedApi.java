package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's news-feed endpoints: the feed (10 a page, newest first, with the counters)
 * and the answers to friend and relationship requests. Entries are "newsfeed" rows addressed by
 * to_userID (see MenuApi.notify); a media entry's picture fields are filled from its "media" row
 * (file_id) when the feed is read, and a relative notification_url is made absolute. Reading a
 * page marks its entries read. Relationship requests are "relations" rows (ProfileApi).
 */
public class NewsFeedApi {

    static final int PAGE = 10;
    static final String[] KEYS = {"id", "notification_type", "from_userID", "to_userID", "name", "profile_image",
            "notification_msg", "device_notification_msg", "notification_header", "notification_url", "notification_img",
            "addedon", "section", "chat_message", "birthday_frnds", "birthdayName", "id_relation", "venue_name", "item_id",
            "thumb_file", "image_type", "video_duration", "changed_profile_image", "file_id", "is_profile_image"};

    public static void register(final Backend b) {
        b.on("get_newsfeed", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return PeopleApi.fail("No such user.");
            String id = me.getString("id");
            List<JSONObject> rows = new ArrayList<>(b.where("newsfeed", "to_userID", id));
            rows.sort(Comparator.comparingLong((JSONObject n) -> ChatApi.num(n, "id")).reversed());
            int page = (int) Math.max(1, PeopleApi.number(r.get("offset"), 1));
            JSONArray data = new JSONArray();
            for (JSONObject n : rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE))) {
                n.put("is_read", "yes");
                JSONObject out = new JSONObject(n.toString());
                for (String k : KEYS) if (!out.has(k)) out.put(k, "");
                if (out.optString("venue_id").isEmpty()) out.put("venue_id", "0");
                JSONObject media = b.first("media", "id", n.optString("file_id"));
                if (media != null && "0".equals(out.optString("venue_id"))) {
                    out.put("changed_profile_image", media.optString("image_name")).put("thumb_file", media.optString("thumbnail_file"))
                            .put("image_type", media.optString("image_type")).put("video_duration", media.optString("duration"))
                            .put("is_profile_image", "0".equals(media.optString("img_index")) ? "yes" : "no");
                }
                String url = out.optString("notification_url");
                if (!url.isEmpty() && !url.startsWith("http")) out.put("notification_url", b.base + "gitr_golive/" + url);
                data.put(out.put("addedon", ChatApi.ago(n.optString("addedon")))
                        .put("is_friend", PeopleApi.friends(b, id, n.optString("from_userID")) ? "yes" : "no"));
            }
            return MenuApi.counters(b, Backend.success(data.length() == 0 ? "No news yet." : "News feed", data), me);
        });

        b.on("send_friend_request", r -> {
            JSONObject me = b.first("users", "id", r.get("user_from"));
            JSONObject other = b.first("users", "id", r.get("user_to"));
            if (me == null || other == null) return Backend.failed("No such user.");
            JSONObject request = null;
            for (JSONObject f : b.where("friends", "user_id", other.getString("id"))) {
                if (f.optString("friend_id").equals(me.getString("id")) && "pending".equals(f.optString("status"))) request = f;
            }
            if (request == null) return Backend.failed("This friend request is no longer pending.");
            forget(b, "new_friend", other.getString("id"), me.getString("id"));
            if ("accept".equalsIgnoreCase(r.get("action"))) {
                request.put("status", "accepted");
                MenuApi.notify(b, "others", me, other.getString("id"), MenuApi.name(me) + " accepted your friend request.");
                return Backend.success("You are now friends with " + MenuApi.name(other) + ".", null);
            }
            b.table("friends").remove(request);
            MenuApi.notify(b, "request_decline", me, other.getString("id"), MenuApi.name(me) + " declined your friend request.");
            return Backend.success("You declined the friend request of " + MenuApi.name(other) + ".", null);
        });

        b.on("relationshipApprove", r -> {
            JSONObject relation = b.first("relations", "id", r.get("id_data"));
            if (relation == null || !"pending".equals(relation.optString("is_confirmed"))) {
                b.table("newsfeed").remove(b.first("newsfeed", "id", r.get("id_notification")));
                return Backend.failed("This relationship request is no longer pending.");
            }
            JSONObject me = b.first("users", "id", relation.optString("friend_id"));
            if (me == null) return Backend.failed("No such user.");
            boolean yes = "confirmed".equalsIgnoreCase(r.get("action"));
            relation.put("is_confirmed", yes ? "confirmed" : "rejected");
            b.table("newsfeed").remove(b.first("newsfeed", "id", r.get("id_notification")));
            String what = ProfileApi.relationName(b, relation);
            MenuApi.notify(b, "relation_action", me, relation.optString("user_id"), MenuApi.name(me) + (yes ? " confirmed" : " declined")
                    + " your relationship request (" + what + ").");
            return Backend.success(yes ? "The relationship has been confirmed." : "The relationship request has been declined.", null);
        });
    }

    /** Removes the entries of a type from one user to another (a request once it is answered or withdrawn). */
    static void forget(Backend b, String type, String from, String to) {
        List<JSONObject> gone = new ArrayList<>();
        for (JSONObject n : b.where("newsfeed", "notification_type", type)) {
            if (n.optString("from_userID").equals(from) && n.optString("to_userID").equals(to)) gone.add(n);
        }
        b.table("newsfeed").removeAll(gone);
    }
}
