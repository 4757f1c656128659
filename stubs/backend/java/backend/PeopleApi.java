package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The backend stand-in's people endpoints: the locals grid (friends and nearby users, filtered),
 * the contacts merged with app users, the friends list, coupon gifts, shares and venue
 * recommendations. Friendships are "friends" rows (user_id, friend_id, status "accepted" or
 * "pending"); uploaded contacts go to "contacts", gifts to "coupons" (sender_id, receiver_id or
 * mob_number, num_coupon, status "sent" or "pending"); a share or gift adds a "newsfeed" entry for
 * the friend, a gift to a user also a "chats" message (from_id, to_id, message, is_read), which
 * the reply's data carries for the chat screen. Profile views are "last_seen" rows (seen_by, seen_to,
 * seen_at); users that one of two blocked ("blocks", see ChatApi) don't see each other.
 */
public class PeopleApi {

    static final double NEARBY_MILES = 10;

    public static void register(final Backend b) {
        b.on("friend_local_combined_list", r -> locals(b, r, false));
        b.on("friend_local_combined_filter", r -> locals(b, r, true));

        b.on("getAllGitrUsers", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return fail("No such user.");
            JSONArray data = new JSONArray();
            for (JSONObject u : b.table("users")) {
                if (!"active".equals(u.optString("status")) || u.getString("id").equals(me.getString("id"))
                        || ChatApi.blocked(b, me.getString("id"), u.getString("id"))) continue;
                boolean chatted = false;
                for (JSONObject c : b.table("chats")) {
                    chatted |= pair(c.optString("from_id"), c.optString("to_id"), me.getString("id"), u.getString("id"));
                }
                JSONObject row = card(u).put("type", friends(b, me.getString("id"), u.getString("id")) ? "friend" : "gitr")
                        .put("is_message", chatted ? "yes" : "no");
                for (String k : new String[]{"work", "school", "hometown", "about_me"}) row.put(k, u.optString(k));
                data.put(row);
            }
            return Backend.success("App users", data);
        });

        b.on("save_contact", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return fail("No such user.");
            JSONArray sent = new JSONArray(r.get("jsn").isEmpty() ? "[]" : r.get("jsn"));
            b.table("contacts").removeAll(b.where("contacts", "user_id", me.getString("id")));
            JSONArray others = new JSONArray();
            for (int i = 0; i < sent.length(); i++) {
                JSONObject c = sent.getJSONObject(i);
                b.insert("contacts", "id", new JSONObject().put("user_id", me.getString("id")).put("fName", c.optString("fName"))
                        .put("mobile_num", c.optString("mobile_num")).put("email", c.optString("email")));
                if (byNumber(b, c.optString("mobile_num")) == null) {
                    others.put(new JSONObject().put("fName", c.optString("fName")).put("mobile_num", c.optString("mobile_num"))
                            .put("email", c.optString("email")));
                }
            }
            return Backend.success(sent.length() + " contacts saved.", new JSONObject().put("non_registered", others))
                    .put("invitation_text", invitation(b, me));
        });

        b.on("redeemCreditGitrUser", r -> {
            JSONObject sender = b.first("users", "id", r.get("sender_id"));
            JSONObject receiver = b.first("users", "id", r.get("receiver_id"));
            if (sender == null || receiver == null || sender == receiver) return fail("Choose someone to send drinks to.");
            return gift(b, sender, receiver, r.get("receiver_id"), r.get("num_coupon"));
        });

        b.on("redeemCreditNonGitrUser", r -> {
            JSONObject sender = b.first("users", "id", r.get("sender_id"));
            if (sender == null) return fail("No such user.");
            if (digits(r.get("mob_number")).length() < 8) return fail("Enter a valid phone number.");
            JSONObject receiver = byNumber(b, r.get("mob_number"));
            if (receiver == sender) return fail("Choose someone to send drinks to.");
            return gift(b, sender, receiver, r.get("mob_number"), r.get("num_coupon"));
        });

        b.on("updated_friend_filter", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return fail("No such user.");
            String search = r.get("search").trim().toLowerCase();
            double from = number(r.get("distance_filter_from"), 0), to = number(r.get("distance_filter_to"), Double.MAX_VALUE);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject u : b.table("users")) {
                if (!friends(b, me.getString("id"), u.getString("id")) || ChatApi.blocked(b, me.getString("id"), u.getString("id"))) continue;
                double d = miles(me, u);
                if (d >= 0 && (d < from || d > to)) continue;
                String text = (MenuApi.name(u) + " " + u.optString("u_email") + " " + u.optString("mobile_num")).toLowerCase();
                if (search.isEmpty() || text.contains(search)) list.add(card(u));
            }
            list.sort(Comparator.comparing(u -> u.optString("fName").toLowerCase()));
            int page = (int) Math.max(1, number(r.get("page_number"), 1));
            JSONArray data = Backend.array(list.subList(Math.min(list.size(), (page - 1) * 10), Math.min(list.size(), page * 10)));
            JSONObject reply = data.length() == 0 ? fail(search.isEmpty() ? "You have no friends yet." : "No friend matches.")
                    : Backend.success("Friends", data);
            return MenuApi.counters(b, reply, me);
        });

        b.on("recomend_friend", r -> {
            JSONObject me = b.first("users", "id", r.get("from_id"));
            JSONObject friend = b.first("users", "id", r.get("to_id"));
            JSONObject venue = b.first("venues", "id", r.get("venue_id"));
            if (me == null || friend == null || venue == null) return fail("Choose a friend and a venue.");
            MenuApi.notify(b, "recommend", me, friend.getString("id"), MenuApi.name(me) + " recommends " + venue.optString("u_name") + ".")
                    .put("venue_id", venue.getString("id")).put("venue_name", venue.optString("u_name"));
            return Backend.success("You recommended " + venue.optString("u_name") + " to " + MenuApi.name(friend) + ".", null);
        });

        b.on("shareMedia", r -> {
            JSONObject me = b.first("users", "id", r.get("user_id"));
            JSONObject friend = b.first("users", "id", r.get("friend_id"));
            if (me == null || friend == null || r.get("file_id").isEmpty()) return fail("Choose a friend to share with.");
            String type = r.get("file_type").isEmpty() ? "photo" : r.get("file_type");
            MenuApi.notify(b, "shared_media", me, friend.getString("id"), MenuApi.name(me) + " shared a " + type + " with you.")
                    .put("file_id", r.get("file_id")).put("section", type).put("image_type", r.get("app_type"))
                    .put("venue_id", r.get("venue_id"));
            return Backend.success("You shared the " + type + " with " + MenuApi.name(friend) + ".", null);
        });

        b.on("shareApiData", r -> {
            JSONObject me = b.first("users", "id", r.get("user_id"));
            JSONObject friend = b.first("users", "id", r.get("friend_id"));
            JSONObject item = b.first("items", "id_drink_detail", r.get("item_id"));
            if (me == null || friend == null || item == null) return fail("Choose a friend and an item.");
            JSONObject venue = b.first("venues", "id", item.optString("id_venue"));
            JSONArray images = item.optJSONArray("item_images");
            MenuApi.notify(b, "shared_item", me, friend.getString("id"), MenuApi.name(me) + " shared " + item.optString("drink_title") + " with you.")
                    .put("item_id", item.getString("id_drink_detail")).put("venue_id", item.optString("id_venue"))
                    .put("venue_name", venue == null ? "" : venue.optString("u_name"))
                    .put("item_images", images != null && images.length() > 0 ? images.getJSONObject(0) : new JSONObject());
            return Backend.success("You shared " + item.optString("drink_title") + " with " + MenuApi.name(friend) + ".", null);
        });
    }

    /** The locals grid: active users, friends first then nearest; the filter form narrows it. */
    static JSONObject locals(Backend b, Backend.Request r, boolean filter) throws Exception {
        JSONObject me = MenuApi.user(b, r);
        if (me == null) return fail("No such user.");
        String id = me.getString("id"), search = r.get("searchTxt").trim().toLowerCase(), gender = r.get("gender").toLowerCase();
        List<String> seen = new ArrayList<>();
        for (JSONObject s : b.where("last_seen", "seen_by", id)) seen.add(s.optString("seen_at") + "|" + s.optString("seen_to"));
        seen.sort(Comparator.reverseOrder());
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject u : b.table("users")) {
            String uid = u.getString("id");
            if (!"active".equals(u.optString("status")) || (filter && uid.equals(id)) || ChatApi.blocked(b, id, uid)) continue;
            boolean friend = friends(b, id, uid);
            double d = miles(me, u);
            if (filter && ((!gender.isEmpty() && !("," + gender + ",").contains("," + u.optString("gender").toLowerCase() + ","))
                    || ("yes".equals(r.get("friends")) && !friend)
                    || ("yes".equals(r.get("near_by")) && (d < 0 || d > NEARBY_MILES))
                    || ("online".equals(r.get("current_status")) && !"online".equals(u.optString("online_status")))
                    || ("yes".equals(r.get("last_seen")) && rank(seen, uid) < 0)
                    || (!search.isEmpty() && !MenuApi.name(u).toLowerCase().contains(search)))) continue;
            int chats = 0;
            for (JSONObject c : b.where("chats", "from_id", uid)) {
                if (c.optString("to_id").equals(id) && !"yes".equalsIgnoreCase(c.optString("is_read"))) chats++;
            }
            list.add(card(u).put("gender", u.optString("gender")).put("current_status", u.optString("online_status", "offline"))
                    .put("chat_count", String.valueOf(chats)).put("type", friend ? "friend" : "local")
                    .put("distance", d < 0 ? "" : String.format(Locale.US, "%.1f", d)).put("sort", uid.equals(id) ? -2
                            : "yes".equals(r.get("last_seen")) ? rank(seen, uid) : friend ? -1 : d < 0 ? 1e9 : d));
        }
        list.sort(Comparator.comparingDouble((JSONObject u) -> u.optDouble("sort")).thenComparing(u -> u.optString("fName")));
        for (JSONObject u : list) u.remove("sort");
        JSONObject reply = list.isEmpty() ? fail("No one matches these filters.") : Backend.success("Locals", Backend.array(list));
        return MenuApi.counters(b, reply, me);
    }

    /** Moves coupons from the sender to a user, or keeps them for a phone number that is not one. */
    static JSONObject gift(Backend b, JSONObject sender, JSONObject receiver, String to, String amount) throws Exception {
        double n = number(amount, 0);
        if (n <= 0) return fail("Enter a valid amount.");
        if (receiver != null && ChatApi.blocked(b, sender.getString("id"), receiver.getString("id"))) return fail("You can not send drinks to this user.");
        boolean card = !b.where("cards", "user_id", sender.getString("id")).isEmpty();
        double balance = number(sender.optString("total_coupon"), 0);
        if (n > balance) {
            if (!card) return fail("You do not have enough credit for this. Add a card to continue.").put("is_card_added", "no");
            if (!Backend.paid) return fail("Your card was declined, so the " + amount(n - balance) + " drinks you lack could not be bought.").put("is_card_added", "yes");
        }
        sender.put("total_coupon", amount(Math.max(0, balance - n)));
        JSONObject row = new JSONObject().put("sender_id", sender.getString("id")).put("num_coupon", amount(n)).put("addedon", MenuApi.now());
        String message;
        JSONArray chat = new JSONArray();
        if (receiver != null) {
            receiver.put("total_coupon", amount(number(receiver.optString("total_coupon"), 0) + n));
            b.insert("coupons", "id", row.put("receiver_id", receiver.getString("id")).put("status", "sent"));
            String text = MenuApi.name(sender) + " sent you " + amount(n) + " drinks.";
            MenuApi.notify(b, "gift_coupon", sender, receiver.getString("id"), text);
            chat.put(ChatApi.row(b, b.insert("chats", "id", new JSONObject().put("from_id", sender.getString("id"))
                    .put("to_id", receiver.getString("id")).put("message", text).put("file_type", "").put("image", "")
                    .put("video_thumb", "").put("video_duration", "").put("source_url", "").put("source_type", "")
                    .put("addedon", MenuApi.now()).put("is_read", "no").put("hidden_for", ","))));
            message = "You sent " + amount(n) + " drinks to " + MenuApi.name(receiver) + ".";
        } else {
            b.insert("coupons", "id", row.put("mob_number", to).put("status", "pending"));
            b.table("messages").add(new JSONObject().put("to", to).put("text", MenuApi.name(sender) + " sent you "
                    + amount(n) + " drinks. " + invitation(b, sender)));
            message = amount(n) + " drinks are waiting for " + to + "; an invitation has been sent by SMS.";
        }
        JSONObject reply = MenuApi.counters(b, Backend.success(message, chat), sender);
        return reply.put("is_card_added", card ? "yes" : "no");
    }

    /** A user's public card: the fields the people lists show. */
    static JSONObject card(JSONObject u) throws Exception {
        return new JSONObject().put("id", u.getString("id")).put("fName", u.optString("fName")).put("lName", u.optString("lName"))
                .put("mobile_num", u.optString("mobile_num")).put("profile_image", u.optString("profile_image"))
                .put("email", u.optString("u_email")).put("u_email", u.optString("u_email"));
    }

    public static boolean friends(Backend b, String a, String c) {
        for (JSONObject f : b.table("friends")) {
            if ("accepted".equals(f.optString("status")) && pair(f.optString("user_id"), f.optString("friend_id"), a, c)) return true;
        }
        return false;
    }

    static boolean pair(String x, String y, String a, String c) {
        return (x.equals(a) && y.equals(c)) || (x.equals(c) && y.equals(a));
    }

    /** The user whose phone number ends like the given one (last ten digits). */
    static JSONObject byNumber(Backend b, String number) {
        String n = digits(number);
        n = n.substring(Math.max(0, n.length() - 10));
        for (JSONObject u : b.table("users")) {
            if (n.length() >= 7 && digits(u.optString("mobile_num")).endsWith(n)) return u;
        }
        return null;
    }

    static String invitation(Backend b, JSONObject me) {
        JSONObject text = b.first("settings", "name", "invitation_text");
        return text == null ? "" : text.optString("value").replace("###", MenuApi.name(me));
    }

    static int rank(List<String> seen, String id) {
        for (int i = 0; i < seen.size(); i++) if (seen.get(i).endsWith("|" + id)) return i;
        return -1;
    }

    /** Miles between two rows with latitude and longitude, or -1 when either is unknown. */
    public static double miles(JSONObject a, JSONObject c) {
        double la = number(a.optString("latitude"), 0), lo = number(a.optString("longitude"), 0);
        double lb = number(c.optString("latitude"), 0), lc = number(c.optString("longitude"), 0);
        if ((la == 0 && lo == 0) || (lb == 0 && lc == 0)) return -1;
        double p = Math.toRadians(lb - la) / 2, q = Math.toRadians(lc - lo) / 2;
        double h = Math.sin(p) * Math.sin(p) + Math.cos(Math.toRadians(la)) * Math.cos(Math.toRadians(lb)) * Math.sin(q) * Math.sin(q);
        return 3958.8 * 2 * Math.asin(Math.sqrt(h));
    }

    static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    public static double number(String s, double otherwise) {
        try {
            return Double.parseDouble(s.replace(",", "").trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    public static String amount(double n) {
        return n == Math.rint(n) ? String.valueOf((long) n) : String.format(Locale.US, "%.2f", n);
    }

    /** A failed reply with an empty data list (the list screens read data before the message). */
    static JSONObject fail(String message) throws Exception {
        return Backend.failed(message).put("data", new JSONArray());
    }
}
