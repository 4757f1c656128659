package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The backend stand-in's chat endpoints: the conversation list, a conversation's history (older
 * pages and the newer messages that the chat screen polls for), sending text, a photo or a video,
 * deleting a conversation, and friend requests. Messages are "chats" rows (from_id, to_id, message,
 * file_type image|video|"", image, video_thumb, video_duration, source_url, source_type, addedon
 * "yyyy-MM-dd HH:mm:ss", is_read, hidden_for: ",id," of the users who deleted it). A chat file is
 * stored under bucket/uploads/chat/ (Constants.chatimagesurl + "chat/NAME"). A friend request is a
 * "friends" row with status "pending" and a "new_friend" news-feed entry for the receiver.
 */
public class ChatApi {

    static final int PAGE = 20;
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static void register(final Backend b) {
        b.on("mobile_chat_history_updated", r -> {
            JSONObject me = b.first("users", "id", r.get("from_id"));
            if (me == null) return PeopleApi.fail("No such user.");
            String id = me.getString("id");
            Map<String, JSONObject> last = new LinkedHashMap<>();
            Map<String, Integer> unread = new LinkedHashMap<>();
            for (JSONObject c : b.table("chats")) {
                String other = id.equals(c.optString("from_id")) ? c.optString("to_id") : c.optString("from_id");
                if (!shown(c, id) || (!id.equals(c.optString("to_id")) && !id.equals(c.optString("from_id"))) || blocked(b, id, other)) continue;
                if (!last.containsKey(other) || num(c, "id") > num(last.get(other), "id")) last.put(other, c);
                boolean toMe = id.equals(c.optString("to_id")) && !"yes".equalsIgnoreCase(c.optString("is_read"));
                unread.put(other, (unread.containsKey(other) ? unread.get(other) : 0) + (toMe ? 1 : 0));
            }
            List<JSONObject> rows = new ArrayList<>();
            for (Map.Entry<String, JSONObject> e : last.entrySet()) {
                JSONObject other = b.first("users", "id", e.getKey());
                if (other == null) continue;
                JSONObject c = e.getValue();
                String text = c.optString("message").isEmpty() && !c.optString("file_type").isEmpty()
                        ? (id.equals(c.optString("from_id")) ? "You sent a " : "Sent you a ") + (c.optString("file_type").equals("video") ? "video." : "photo.")
                        : c.optString("message");
                rows.add(new JSONObject().put("uid", e.getKey()).put("fName", MenuApi.name(other)).put("message", text)
                        .put("ago_time", ago(c.optString("addedon"))).put("profile_image", other.optString("profile_image"))
                        .put("unread", String.valueOf(unread.get(e.getKey()))).put("is_message", "yes")
                        .put("type", PeopleApi.friends(b, id, e.getKey()) ? "friend" : "local").put("last", num(c, "id")));
            }
            rows.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("last")).reversed());
            int page = (int) Math.max(1, PeopleApi.number(r.get("pagecount"), 1));
            JSONArray data = new JSONArray();
            for (JSONObject row : rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE))) {
                row.remove("last");
                data.put(row);
            }
            return MenuApi.counters(b, Backend.success(data.length() == 0 ? "No conversations yet." : "Conversations", data), me);
        });

        b.on("delete_chat", r -> {
            String me = r.get("id_user_from"), other = r.get("id_user_to");
            int n = 0;
            for (JSONObject c : b.table("chats")) {
                if (PeopleApi.pair(c.optString("from_id"), c.optString("to_id"), me, other) && shown(c, me)) {
                    c.put("hidden_for", c.optString("hidden_for", ",") + me + ",");
                    n++;
                }
            }
            return n == 0 ? Backend.failed("There is no conversation to delete.") : Backend.success("The conversation has been deleted.", null);
        });

        b.on("get_chat_history_mobile", r -> {
            JSONObject me = b.first("users", "id", r.get("from_id"));
            JSONObject other = b.first("users", "id", r.get("to_id"));
            if (me == null || other == null) return PeopleApi.fail("No such user.");
            String id = me.getString("id");
            long cursor = (long) PeopleApi.number(r.get("id"), 0);
            boolean recent = "recentChat".equalsIgnoreCase(r.get("section"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : b.table("chats")) {
                if (!PeopleApi.pair(c.optString("from_id"), c.optString("to_id"), id, other.getString("id")) || !shown(c, id)) continue;
                if (recent ? num(c, "id") > cursor : (r.get("id").isEmpty() || num(c, "id") < cursor)) list.add(c);
            }
            list.sort(Comparator.comparingLong((JSONObject c) -> num(c, "id")));
            if (!recent) {
                list = new ArrayList<>(list.subList(Math.max(0, list.size() - PAGE), list.size()));
                java.util.Collections.reverse(list);
            }
            JSONArray data = new JSONArray();
            for (JSONObject c : list) {
                if (id.equals(c.optString("to_id"))) c.put("is_read", "yes");
                data.put(row(b, c));
            }
            return MenuApi.counters(b, Backend.success("Chat history", data), me);
        });

        b.on("save_chat", r -> {
            JSONObject me = b.first("users", "id", r.get("from_id"));
            JSONObject other = b.first("users", "id", r.get("to_id"));
            if (me == null || other == null || me == other) return PeopleApi.fail("Choose someone to chat with.");
            if (blocked(b, me.getString("id"), other.getString("id"))) return PeopleApi.fail("You can not chat with this user.");
            String file = r.files.containsKey("chat_files") ? place(b, r.files.get("chat_files"), "bucket/uploads/chat/", "") : "";
            String thumb = r.files.containsKey("video_thumb") ? place(b, r.files.get("video_thumb"), "bucket/uploads/chat/", "") : "";
            String type = !file.isEmpty() ? (!thumb.isEmpty() || file.toLowerCase().endsWith(".mp4") ? "video" : "image")
                    : !r.get("source_url").isEmpty() ? "image" : "";
            if (r.get("message").trim().isEmpty() && type.isEmpty()) return PeopleApi.fail("Enter a message.");
            JSONObject c = b.insert("chats", "id", new JSONObject().put("from_id", me.getString("id")).put("to_id", other.getString("id"))
                    .put("message", type.isEmpty() ? r.get("message") : "").put("file_type", type)
                    .put("image", file.isEmpty() ? "" : "chat/" + file).put("video_thumb", thumb.isEmpty() ? "" : "chat/" + thumb)
                    .put("video_duration", r.get("video_duration")).put("source_url", r.get("source_url"))
                    .put("source_type", r.get("source_type")).put("addedon", MenuApi.now()).put("is_read", "no").put("hidden_for", ","));
            String section = type.equals("video") ? "video" : type.isEmpty() ? "chat" : "photo";
            MenuApi.notify(b, "chat", me, other.getString("id"), MenuApi.name(me) + " sent you a " + (section.equals("chat") ? "message" : section) + ".")
                    .put("section", section).put("device_notification_msg", type.isEmpty() ? r.get("message") : "");
            return Backend.success("Message sent.", new JSONArray().put(row(b, c)));
        });

        b.on("send_friendship_request", r -> {
            JSONObject me = b.first("users", "id", r.get("sender_id"));
            JSONObject other = b.first("users", "id", r.get("receiver_id"));
            if (me == null || other == null || me == other) return Backend.failed("Choose someone to send a request to.");
            String a = me.getString("id"), c = other.getString("id");
            if (PeopleApi.friends(b, a, c)) return Backend.failed("You are already friends with " + MenuApi.name(other) + ".");
            for (JSONObject f : b.where("friends", "status", "pending")) {
                if (f.optString("user_id").equals(a) && f.optString("friend_id").equals(c)) return Backend.failed("You have already sent a request to " + MenuApi.name(other) + ".");
                if (f.optString("user_id").equals(c) && f.optString("friend_id").equals(a)) return Backend.failed(MenuApi.name(other) + " has already sent you a request: answer it in your news feed.");
            }
            if (blocked(b, a, c)) return Backend.failed("You can not send a request to this user.");
            b.insert("friends", "id", new JSONObject().put("user_id", a).put("friend_id", c).put("status", "pending"));
            MenuApi.notify(b, "new_friend", me, c, MenuApi.name(me) + " sent you a friend request.");
            return Backend.success("Your friend request has been sent to " + MenuApi.name(other) + ".", null);
        });
    }

    /** A message as the chat screen reads it: the row with its date group, time and sender's picture. */
    static JSONObject row(Backend b, JSONObject c) throws Exception {
        JSONObject out = new JSONObject(c.toString());
        out.remove("hidden_for");
        JSONObject from = b.first("users", "id", c.optString("from_id"));
        LocalDateTime at = time(c.optString("addedon"));
        LocalDate day = at.toLocalDate();
        return out.put("addedon", at.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)))
                .put("groupby", day.equals(LocalDate.now()) ? "Today" : day.equals(LocalDate.now().minusDays(1)) ? "Yesterday"
                        : day.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)))
                .put("profile_image", from == null ? "" : from.optString("profile_image"))
                .put("name", from == null ? "" : MenuApi.name(from));
    }

    /** Copies an uploaded file (Request.files path) to dir under the served uploads; returns prefix + its name's rest. */
    static String place(Backend b, String stored, String dir, String prefix) throws Exception {
        String name = new File(stored).getName();
        File target = new File(b.uploads, dir + prefix + name);
        target.getParentFile().mkdirs();
        Files.copy(new File(b.uploads, stored).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return name;
    }

    /** Whether either user blocked the other ("blocks": user_from, user_to). */
    static boolean blocked(Backend b, String a, String c) {
        for (JSONObject k : b.table("blocks")) {
            if (PeopleApi.pair(k.optString("user_from"), k.optString("user_to"), a, c)) return true;
        }
        return false;
    }

    static boolean shown(JSONObject c, String user) {
        return !c.optString("hidden_for").contains("," + user + ",");
    }

    static long num(JSONObject row, String field) {
        return (long) PeopleApi.number(row.optString(field), 0);
    }

    static LocalDateTime time(String stamp) {
        try {
            return LocalDateTime.parse(stamp, STAMP);
        } catch (Exception e) {
            return LocalDateTime.now();
        }
    }

    /** "just now", "5 min ago", "3 hours ago", "2 days ago" or the date. */
    static String ago(String stamp) {
        LocalDateTime at = time(stamp);
        long minutes = Duration.between(at, LocalDateTime.now()).toMinutes();
        if (minutes < 1) return "just now";
        if (minutes < 60) return minutes + " min ago";
        if (minutes < 24 * 60) return (minutes / 60) + (minutes < 120 ? " hour ago" : " hours ago");
        if (minutes < 7 * 24 * 60) return (minutes / 1440) + (minutes < 2880 ? " day ago" : " days ago");
        return at.format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
    }
}
