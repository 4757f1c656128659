/*
 * Registers request handlers on a Backend for a user's profile details, privacy choices, password
 * and phone-number change, blocked users, favourites, last-seen records, relationships, and a
 * photo and video gallery with its likes, views and comments. All state lives in Backend tables of
 * JSONObject rows, which the handlers change in place. Gallery order comes from each medium's
 * img_index: renumber sorts the user's media, numbers them from 0, and copies entry 0's file name
 * into the user's profile_image. A phone change is two calls: updateUserProfile or
 * resend_code_edit stores the pending number and a code, then activate_account_edit_profile checks
 * them and commits the number.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The backend stand-in's profile endpoints: my details, privacy, password and changed phone number;
 * blocked users, favourites, profile views; relationships; the photo and video gallery with its
 * order and profile picture; one medium's views, likes and comments. Users gain about_me, work,
 * school, hometown, privacy {profile_view, occupation, school, hometown, email, phone, dob,
 * sexual_preference, relationships: F friends, E everyone, N no one} and pending_mobile_num.
 * "media" rows (user_id, image_name, thumbnail_file, duration ms, image_type image|video, img_index:
 * 0 is the profile picture, whose name is the user's profile_image) are stored under
 * bucket/uploads/user_profile/thumbs/thumb_NAME, as Constants.imagesurl builds the URLs.
 * "likes", "media_views" (user_id, file_id) and "comments" (user_id, file_id, comments) carry app
 * "gitr", or "getr" for a venue's media (the getr_golive paths). "relations" (user_id asks
 * friend_id, id_relation of "relation_options", is_confirmed pending|confirmed|rejected),
 * "blocks" (user_from, user_to), "favourites" (from_user, to_user), "last_seen" (seen_by, seen_to,
 * seen_at).
 */
public class ProfileApi {

    static final String[] PRIVACY = {"profile_view", "occupation", "school", "hometown", "email", "phone", "dob",
            "sexual_preference", "relationships"};
    static final String DEFAULT_PRIVACY = "EEEEFFFEE";
    static final String DIR = "bucket/uploads/user_profile/thumbs/";
    private static final Random RANDOM = new Random();

    public static void register(final Backend b) {
        b.on("fetchProfileDetails", r -> {
            JSONObject u = MenuApi.user(b, r);
            if (u == null) return Backend.failed("No such user.");
            String viewer = r.get("current_user_id").isEmpty() ? u.getString("id") : r.get("current_user_id");
            LocalDate dob = date(u.optString("user_dob"));
            JSONObject userdata = new JSONObject().put("id", u.getString("id")).put("fName", u.optString("fName"))
                    .put("lName", u.optString("lName")).put("fullName", MenuApi.name(u)).put("email", u.optString("u_email"))
                    .put("mobile_num", u.optString("mobile_num")).put("gender", u.optString("gender"))
                    .put("intrested_in", u.optString("intrested_in")).put("profile_image", u.optString("profile_image"))
                    .put("user_dob", dob == null ? "0000-00-00" : dob.toString())
                    .put("format_dob", dob == null ? "" : dob.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)))
                    .put("format_local_dob", dob == null ? "" : dob.format(DateTimeFormatter.ofPattern("MMMM d", Locale.US)));
            for (String k : new String[]{"about_me", "work", "school", "hometown"}) userdata.put(k, u.optString(k));
            JSONArray mutual = new JSONArray();
            for (String f : friendsOf(b, u.getString("id"))) {
                JSONObject m = b.first("users", "id", f);
                if (!viewer.equals(u.getString("id")) && m != null && PeopleApi.friends(b, viewer, f)) mutual.put(PeopleApi.card(m));
            }
            return Backend.success("Profile details", new JSONObject().put("userdata", userdata).put("privacydata", privacy(u))
                    .put("relationships", relationships(b, u.getString("id"), viewer)).put("mutual_friends", mutual));
        });

        b.on("updateUserProfile", r -> {
            JSONObject u = MenuApi.user(b, r);
            if (u == null) return Backend.failed("No such user.");
            String email = r.get("email").trim(), mobile = r.get("mobile_num").trim();
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Backend.failed("Enter a valid e-mail.");
            for (JSONObject o : b.table("users")) {
                if (o == u) continue;
                if (!email.isEmpty() && email.equalsIgnoreCase(o.optString("u_email"))) return Backend.failed("This e-mail is already used by another account.");
                if (!mobile.isEmpty() && mobile.equals(o.optString("mobile_num"))) return Backend.failed("This phone number is already used by another account.");
            }
            LocalDate dob = r.get("dob").isEmpty() ? null : date(r.get("dob"));
            if (!r.get("dob").isEmpty() && (dob == null || dob.isAfter(LocalDate.now()))) return Backend.failed("Enter a valid birthday.");
            if (!r.get("uName").trim().isEmpty()) {
                String[] name = r.get("uName").trim().split("\\s+", 2);
                u.put("fName", name[0]).put("lName", name.length > 1 ? name[1] : "");
            }
            for (String[] k : new String[][]{{"gender", "gender"}, {"intrested_in", "intrested_in"}, {"about_me", "about_me"},
                    {"work", "work"}, {"school", "school"}, {"hometown", "hometown"}, {"email", "u_email"}}) {
                if (!r.get(k[0]).isEmpty()) u.put(k[1], r.get(k[0]).trim());
            }
            if (dob != null) u.put("user_dob", dob.toString());
            boolean verify = !mobile.isEmpty() && !mobile.equals(u.optString("mobile_num"));
            if (verify) {
                u.put("pending_mobile_num", mobile);
                sendCode(b, u, mobile);
            }
            return Backend.success(verify ? "Your profile has been updated. A verification code has been sent to " + mobile + "."
                            : "Your profile has been updated.",
                    new JSONObject().put("email", u.optString("u_email")).put("uName", MenuApi.name(u)).put("verification_code", verify ? "1" : "0"));
        });

        b.on("activate_account_edit_profile", r -> {
            JSONObject u = MenuApi.user(b, r);
            if (u == null) return Backend.failed("No such user.");
            String pending = u.optString("pending_mobile_num");
            if (pending.isEmpty() || (!r.get("mobile_num").isEmpty() && !r.get("mobile_num").equals(pending))) {
                return Backend.failed("This phone number is waiting for no verification.");
            }
            if (u.optString("verification_code").isEmpty() || !u.optString("verification_code").equals(r.get("verification_code"))) {
                return Backend.failed("The verification code is not correct.");
            }
            if (r.get("password").length() < 6 || !r.get("password").equals(r.get("cnf_password"))) {
                return Backend.failed("The passwords do not match.");
            }
            u.put("mobile_num", pending).put("u_pwd", r.get("password")).put("verification_code", "");
            u.remove("pending_mobile_num");
            return Backend.success("Your phone number is verified.", AccountApi.data(b, u)).put("is_password_updated", "yes");
        });

        b.on("resend_code_edit", r -> {
            JSONObject u = MenuApi.user(b, r);
            if (u == null) return Backend.failed("No such user.");
            String to = r.get("mob_num").isEmpty() ? u.optString("pending_mobile_num") : r.get("mob_num");
            if (to.isEmpty()) return Backend.failed("Enter the phone number to verify.");
            u.put("pending_mobile_num", to);
            sendCode(b, u, to);
            return Backend.success("A new verification code has been sent to " + to + ".", null);
        });

        b.on("change_password", r -> {
            JSONObject u = MenuApi.user(b, r);
            if (u == null) return Backend.failed("No such user.");
            if (u.optString("u_pwd").isEmpty() || !u.optString("u_pwd").equals(r.get("old_pass"))) {
                return Backend.failed("Your current password is not correct.");
            }
            if (r.get("new_pass").length() < 6 || !r.get("new_pass").equals(r.get("conf_pass"))) {
                return Backend.failed("The new passwords do not match.");
            }
            u.put("u_pwd", r.get("new_pass"));
            return Backend.success("Your password has been changed.", null);
        });

        b.on("updatePrivacyData", r -> {
            JSONObject u = MenuApi.user(b, r);
            if (u == null) return Backend.failed("No such user.");
            JSONObject p = privacy(u);
            for (String k : PRIVACY) {
                String v = r.get(k.equals("profile_view") ? "aboutme" : k).toUpperCase();
                if (v.isEmpty()) continue;
                if (!v.matches("[FEN]") || (k.equals("profile_view") && v.equals("N"))) return Backend.failed("Choose who can see your " + k.replace('_', ' ') + ".");
                p.put(k, v);
            }
            u.put("privacy", p);
            return Backend.success("Your privacy settings have been saved.", p);
        });

        b.on("block_user_list", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return PeopleApi.fail("No such user.");
            JSONArray data = new JSONArray();
            for (JSONObject k : b.where("blocks", "user_from", me.getString("id"))) {
                JSONObject u = b.first("users", "id", k.optString("user_to"));
                if (u != null) data.put(new JSONObject().put("to_user", u.getString("id")).put("fName", MenuApi.name(u))
                        .put("mobile_num", u.optString("mobile_num")).put("profile_image", u.optString("profile_image")));
            }
            return Backend.success(data.length() == 0 ? "You have blocked no one." : "Blocked users", data);
        });

        b.on("block_user", r -> {
            JSONObject me = b.first("users", "id", r.get("user_from"));
            JSONObject other = b.first("users", "id", r.get("user_to"));
            if (me == null || other == null || me == other) return Backend.failed("No such user.");
            JSONObject row = null;
            for (JSONObject k : b.where("blocks", "user_from", me.getString("id"))) if (k.optString("user_to").equals(other.getString("id"))) row = k;
            if ("unblock".equalsIgnoreCase(r.get("status"))) {
                if (row == null) return Backend.failed(MenuApi.name(other) + " is not blocked.");
                b.table("blocks").remove(row);
                return Backend.success(MenuApi.name(other) + " has been unblocked.", null);
            }
            if (row == null) b.insert("blocks", "id", new JSONObject().put("user_from", me.getString("id")).put("user_to", other.getString("id")));
            return Backend.success(MenuApi.name(other) + " has been blocked.", null);
        });

        b.on("add_favourite", r -> favourite(b, r, true));
        b.on("delete_favourite", r -> favourite(b, r, false));

        b.on("save_last_seen", r -> {
            JSONObject by = b.first("users", "id", r.get("seen_by"));
            JSONObject to = b.first("users", "id", r.get("seen_to"));
            if (by == null || to == null) return Backend.failed("No such user.");
            if (by == to) return Backend.success("Own profile.", null);
            for (JSONObject s : b.where("last_seen", "seen_by", by.getString("id"))) {
                if (s.optString("seen_to").equals(to.getString("id"))) b.table("last_seen").remove(s);
            }
            b.insert("last_seen", "id", new JSONObject().put("seen_by", by.getString("id")).put("seen_to", to.getString("id")).put("seen_at", MenuApi.now()));
            return Backend.success("Last seen saved.", null);
        });

        b.on("fetchAllRelations", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            JSONArray friends = new JSONArray();
            for (String f : friendsOf(b, me.getString("id"))) {
                JSONObject u = b.first("users", "id", f);
                if (u != null) friends.put(PeopleApi.card(u));
            }
            return Backend.success("Relations", new JSONObject().put("relation_options", Backend.array(b.table("relation_options")))
                    .put("friend_lists", friends));
        });

        b.on("addRelationShip", r -> {
            JSONObject me = MenuApi.user(b, r);
            JSONObject friend = b.first("users", "id", r.get("id_friend"));
            JSONObject option = b.first("relation_options", "id_relation", r.get("id_relation"));
            if (me == null || friend == null || option == null) return Backend.failed("Choose a friend and a relationship.");
            if (!PeopleApi.friends(b, me.getString("id"), friend.getString("id"))) return Backend.failed("You can only add a relationship with a friend.");
            unrelate(b, me.getString("id"), friend.getString("id"));
            JSONObject rel = b.insert("relations", "id", new JSONObject().put("user_id", me.getString("id"))
                    .put("friend_id", friend.getString("id")).put("id_relation", option.optString("id_relation")).put("is_confirmed", "pending"));
            MenuApi.notify(b, "relation_request", me, friend.getString("id"), MenuApi.name(me) + " wants to list you as "
                    + option.optString("relation_name") + ".").put("id_relation", rel.getString("id"));
            return Backend.success("Your relationship request has been sent to " + MenuApi.name(friend) + ".",
                    new JSONObject().put("relationships", relationships(b, me.getString("id"), me.getString("id"))));
        });

        b.on("deleteRelationShip", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            if (!unrelate(b, me.getString("id"), r.get("id_friend"))) return Backend.failed("There is no such relationship.");
            return Backend.success("The relationship has been deleted.",
                    new JSONObject().put("relationships", relationships(b, me.getString("id"), me.getString("id"))));
        });

        b.on("listAllMedia", r -> {
            JSONObject u = MenuApi.user(b, r);
            if (u == null) return Backend.failed("No such user.");
            String viewer = r.get("current_user_id").isEmpty() ? u.getString("id") : r.get("current_user_id");
            JSONObject reply = gallery(b, u, viewer, "Gallery");
            reply.getJSONObject("data").put("privacydata", privacy(u)).put("userdata", new JSONObject().put("id", u.getString("id"))
                    .put("fName", u.optString("fName")).put("lName", u.optString("lName")).put("mobile_num", u.optString("mobile_num"))
                    .put("profile_image", u.optString("profile_image")).put("current_status", u.optString("online_status", "offline"))
                    .put("is_favourited", favourites(b, viewer, u.getString("id")) == null ? "no" : "yes"));
            return reply;
        });

        b.on("addMedia", r -> {
            JSONObject u = MenuApi.user(b, r);
            if (u == null) return Backend.failed("No such user.");
            int n = 0;
            for (int i = 0; r.files.containsKey("media_files[" + i + "]"); i++, n++) {
                addMedia(b, u, r.files.get("media_files[" + i + "]"), r.files.get("thumbnail_video[" + i + "]"), r.get("videoduration[" + i + "]"), false);
            }
            if (n == 0) return Backend.failed("Choose a photo or video to upload.");
            return gallery(b, u, u.getString("id"), n == 1 ? "Your media has been uploaded." : n + " media have been uploaded.");
        });

        b.on("setProfileImage", r -> {
            JSONObject u = MenuApi.user(b, r);
            if (u == null) return Backend.failed("No such user.");
            if (r.files.containsKey("id_image")) {
                addMedia(b, u, r.files.get("id_image"), r.files.get("thumbnail_video"), r.get("videoduration"), true);
            } else {
                JSONObject m = b.first("media", "id", r.get("id_image"));
                if (m == null || !m.optString("user_id").equals(u.getString("id"))) return Backend.failed("Choose one of your photos or videos.");
                makeProfile(b, u, m);
            }
            return gallery(b, u, u.getString("id"), "Your profile picture has been changed.");
        });

        b.on("uploadSocialImages", r -> {
            JSONObject u = MenuApi.user(b, r);
            if (u == null) return Backend.failed("No such user.");
            JSONArray images = new JSONArray(r.get("image_data").isEmpty() ? "[]" : r.get("image_data"));
            if (images.length() == 0) return Backend.failed("Choose a photo to upload.");
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                boolean video = image.optString("url").toLowerCase().contains(".mp4");
                JSONObject m = b.insert("media", "id", new JSONObject().put("user_id", u.getString("id")).put("image_name", image.optString("url"))
                        .put("thumbnail_file", "").put("duration", "").put("image_type", video ? "video" : "image")
                        .put("source", image.optString("source")).put("img_index", String.valueOf(Integer.MAX_VALUE)).put("addedon", MenuApi.now()));
                placed(b, u, m, "1".equals(image.optString("is_profile")));
            }
            return gallery(b, u, u.getString("id"), "Your media has been uploaded.");
        });

        b.on("resetImageOrder", r -> {
            JSONArray moves = new JSONArray(r.get("imageJson").isEmpty() ? "[]" : r.get("imageJson"));
            JSONObject first = moves.length() == 0 ? null : b.first("media", "id", moves.getJSONObject(0).optString("id"));
            if (first == null) return Backend.failed("Nothing to reorder.");
            JSONObject u = b.first("users", "id", first.optString("user_id"));
            List<JSONObject> all = media(b, u.getString("id"));
            JSONObject[] order = new JSONObject[all.size()];
            for (int i = 0; i < moves.length(); i++) {
                JSONObject m = b.first("media", "id", moves.getJSONObject(i).optString("id"));
                int at = (int) PeopleApi.number(moves.getJSONObject(i).optString("img_index"), -1);
                if (m == null || !all.contains(m) || at < 0 || at >= order.length || order[at] != null) return Backend.failed("The new order is not valid.");
                order[at] = m;
                all.remove(m);
            }
            for (int i = 0, j = 0; i < order.length; i++) if (order[i] == null) order[i] = all.get(j++);
            for (int i = 0; i < order.length; i++) order[i].put("img_index", String.valueOf(i));
            renumber(b, u);
            return gallery(b, u, u.getString("id"), "The order has been saved.");
        });

        b.on("delete_media", r -> {
            JSONObject u = MenuApi.user(b, r);
            JSONObject m = b.first("media", "id", r.get("id_image"));
            if (u == null || m == null || !m.optString("user_id").equals(u.getString("id"))) return Backend.failed("Choose one of your photos or videos.");
            b.table("media").remove(m);
            for (String t : new String[]{"likes", "media_views", "comments"}) {
                List<JSONObject> gone = new ArrayList<>();
                for (JSONObject x : b.where(t, "file_id", m.getString("id"))) if ("gitr".equals(x.optString("app"))) gone.add(x);
                b.table(t).removeAll(gone);
            }
            List<JSONObject> gone = new ArrayList<>();
            for (JSONObject n : b.where("newsfeed", "file_id", m.getString("id"))) {
                if (n.optString("venue_id").isEmpty() || "0".equals(n.optString("venue_id"))) gone.add(n);
            }
            b.table("newsfeed").removeAll(gone);
            renumber(b, u);
            return gallery(b, u, u.getString("id"), "Your media has been deleted.");
        });

        b.on("add_likes", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null || r.get("file_id").isEmpty()) return Backend.failed("No such media.");
            JSONObject like = mine(b, "likes", r);
            boolean yes = "yes".equalsIgnoreCase(r.get("is_like"));
            if (yes && like == null) b.insert("likes", "id", new JSONObject().put("user_id", me.getString("id")).put("file_id", r.get("file_id")).put("app", app(r)));
            if (!yes && like != null) b.table("likes").remove(like);
            return Backend.success(yes ? "You like this." : "You no longer like this.", counts(b, r));
        });

        b.on("getLikesandComment_Count_List", r -> list(b, r, "", r.get("list_type")));

        b.on("add_comment", r -> {
            if (r.get("comment").trim().isEmpty()) return Backend.failed("Enter a comment.");
            if (MenuApi.user(b, r) == null || r.get("file_id").isEmpty()) return Backend.failed("No such media.");
            b.insert("comments", "id", new JSONObject().put("user_id", r.get("user_id")).put("file_id", r.get("file_id")).put("app", app(r))
                    .put("comments", r.get("comment").trim()).put("addedon", MenuApi.now()));
            return list(b, r, "Your comment has been added.", "comment");
        });

        b.on("editComment", r -> {
            JSONObject c = b.first("comments", "id", r.get("comment_id"));
            if (c == null || !c.optString("user_id").equals(r.get("user_id"))) return Backend.failed("You can only edit your own comments.");
            if (r.get("comment").trim().isEmpty()) return Backend.failed("Enter a comment.");
            c.put("comments", r.get("comment").trim());
            return list(b, r, "Your comment has been edited.", "comment");
        });

        b.on("deleteComment", r -> {
            JSONObject c = b.first("comments", "id", r.get("comment_id"));
            JSONObject m = c == null ? null : b.first("media", "id", c.optString("file_id"));
            boolean uploader = m != null && "gitr".equals(c.optString("app")) && m.optString("user_id").equals(r.get("user_id"));
            if (c == null || (!c.optString("user_id").equals(r.get("user_id")) && !uploader)) return Backend.failed("You can not delete this comment.");
            b.table("comments").remove(c);
            return list(b, r, "The comment has been deleted.", "comment");
        });
    }

    /** The user's privacy choices, each field defaulted. */
    static JSONObject privacy(JSONObject u) throws Exception {
        JSONObject p = u.optJSONObject("privacy"), out = new JSONObject();
        for (int i = 0; i < PRIVACY.length; i++) {
            String v = p == null ? "" : p.optString(PRIVACY[i]);
            out.put(PRIVACY[i], v.isEmpty() ? String.valueOf(DEFAULT_PRIVACY.charAt(i)) : v);
        }
        return out;
    }

    /** yyyy-MM-dd or the picker's "July 5, 1990" (also 07/05/1990); null when empty or unreadable. */
    static LocalDate date(String text) {
        for (String f : new String[]{"yyyy-MM-dd", "MMMM d, yyyy", "MM/dd/yyyy"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(f, Locale.US));
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    static List<String> friendsOf(Backend b, String id) {
        List<String> out = new ArrayList<>();
        for (JSONObject f : b.where("friends", "status", "accepted")) {
            if (f.optString("user_id").equals(id)) out.add(f.optString("friend_id"));
            else if (f.optString("friend_id").equals(id)) out.add(f.optString("user_id"));
        }
        return out;
    }

    static String relationName(Backend b, JSONObject relation) {
        JSONObject option = b.first("relation_options", "id_relation", relation.optString("id_relation"));
        return option == null ? "" : option.optString("relation_name");
    }

    /** The user's relationships as others see them: the ones asked for, and the confirmed ones asked of the user. */
    static JSONArray relationships(Backend b, String id, String viewer) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject rel : b.table("relations")) {
            boolean asked = rel.optString("user_id").equals(id);
            if (!asked && !(rel.optString("friend_id").equals(id) && "confirmed".equals(rel.optString("is_confirmed")))) continue;
            JSONObject u = b.first("users", "id", asked ? rel.optString("friend_id") : rel.optString("user_id"));
            if (u == null) continue;
            out.put(new JSONObject().put("id", rel.getString("id")).put("relation_name", relationName(b, rel))
                    .put("is_confirmed", rel.optString("is_confirmed")).put("friend_id", u.getString("id")).put("fName", MenuApi.name(u))
                    .put("profile_image", u.optString("profile_image"))
                    .put("user_type", PeopleApi.friends(b, viewer, u.getString("id")) ? "friend" : "local"));
        }
        return out;
    }

    /** Removes the relationship between two users (either way) and its open request; whether there was one. */
    static boolean unrelate(Backend b, String a, String c) {
        List<JSONObject> gone = new ArrayList<>();
        for (JSONObject rel : b.table("relations")) if (PeopleApi.pair(rel.optString("user_id"), rel.optString("friend_id"), a, c)) gone.add(rel);
        for (JSONObject rel : gone) b.table("newsfeed").remove(b.first("newsfeed", "id_relation", rel.optString("id")));
        return b.table("relations").removeAll(gone);
    }

    static JSONObject favourites(Backend b, String from, String to) {
        for (JSONObject f : b.where("favourites", "from_user", from)) if (f.optString("to_user").equals(to)) return f;
        return null;
    }

    static JSONObject favourite(Backend b, Backend.Request r, boolean add) throws Exception {
        JSONObject me = b.first("users", "id", r.get("from_user"));
        JSONObject other = b.first("users", "id", r.get("to_user"));
        if (me == null || other == null || me == other) return Backend.failed("No such user.");
        JSONObject row = favourites(b, me.getString("id"), other.getString("id"));
        if (add && row == null) b.insert("favourites", "id", new JSONObject().put("from_user", me.getString("id")).put("to_user", other.getString("id")));
        if (!add && row == null) return Backend.failed(MenuApi.name(other) + " is not one of your favourites.");
        if (!add) b.table("favourites").remove(row);
        return Backend.success(MenuApi.name(other) + (add ? " has been added to" : " has been removed from") + " your favourites.", null);
    }

    /** The user's media in gallery order (profile picture first). */
    static List<JSONObject> media(Backend b, String id) {
        List<JSONObject> list = new ArrayList<>(b.where("media", "user_id", id));
        list.sort(Comparator.comparingDouble((JSONObject m) -> PeopleApi.number(m.optString("img_index"), 0)).thenComparingLong(m -> ChatApi.num(m, "id")));
        return list;
    }

    /** Numbers the media 0.. in order and makes entry 0 the profile picture. */
    static void renumber(Backend b, JSONObject u) throws Exception {
        List<JSONObject> list = media(b, u.getString("id"));
        for (int i = 0; i < list.size(); i++) list.get(i).put("img_index", String.valueOf(i));
        JSONObject top = list.isEmpty() ? null : list.get(0);
        u.put("profile_image", top == null ? "" : top.optString("thumbnail_file").isEmpty() ? top.optString("image_name") : top.optString("thumbnail_file"));
    }

    static void makeProfile(Backend b, JSONObject u, JSONObject m) throws Exception {
        m.put("img_index", "-1");
        renumber(b, u);
    }

    /** Stores an uploaded photo or video (with its thumbnail) as the user's new medium. */
    static void addMedia(Backend b, JSONObject u, String file, String thumb, String duration, boolean profile) throws Exception {
        boolean video = thumb != null || file.toLowerCase().endsWith(".mp4");
        JSONObject m = b.insert("media", "id", new JSONObject().put("user_id", u.getString("id"))
                .put("image_name", ChatApi.place(b, file, DIR, "thumb_")).put("thumbnail_file", thumb == null ? "" : ChatApi.place(b, thumb, DIR, "thumb_"))
                .put("duration", video ? duration : "").put("image_type", video ? "video" : "image").put("source", "upload")
                .put("img_index", String.valueOf(Integer.MAX_VALUE)).put("addedon", MenuApi.now()));
        placed(b, u, m, profile);
    }

    /** Puts a new medium last (or first as the profile picture) and tells the user's friends. */
    static void placed(Backend b, JSONObject u, JSONObject m, boolean profile) throws Exception {
        if (profile) makeProfile(b, u, m);
        else renumber(b, u);
        String what = profile ? " changed the profile picture." : " added a new " + ("video".equals(m.optString("image_type")) ? "video." : "photo.");
        for (String f : friendsOf(b, u.getString("id"))) {
            MenuApi.notify(b, "image_upload", u, f, MenuApi.name(u) + what).put("file_id", m.getString("id"));
        }
    }

    /** A gallery reply: data.upload_data with each medium's counts for the viewer, and the video length limit. */
    static JSONObject gallery(Backend b, JSONObject u, String viewer, String message) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject m : media(b, u.getString("id"))) {
            JSONObject out = new JSONObject(m.toString()).put("uploader_id", u.getString("id"));
            list.put(out.put("extra", counts(b, m.getString("id"), "gitr", viewer)));
        }
        return Backend.success(message, new JSONObject().put("upload_data", list).put("video_duration", videoDuration(u)));
    }

    /** The user's video length limit (seconds in the store) as the app reads it: hh:mm:ss. */
    static String videoDuration(JSONObject u) {
        long s = (long) PeopleApi.number(u.optString("video_duration"), 15);
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    static String app(Backend.Request r) {
        return r.path.contains("getr_golive") ? "getr" : "gitr";
    }

    /** The requesting user's row of the table for the requested medium, if any. */
    static JSONObject mine(Backend b, String table, Backend.Request r) {
        for (JSONObject x : b.where(table, "file_id", r.get("file_id"))) {
            if (x.optString("app").equals(app(r)) && x.optString("user_id").equals(r.get("user_id"))) return x;
        }
        return null;
    }

    static List<JSONObject> rows(Backend b, String table, String file, String app) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : b.where(table, "file_id", file)) if (x.optString("app").equals(app)) out.add(x);
        return out;
    }

    static JSONObject counts(Backend b, Backend.Request r) throws Exception {
        return counts(b, r.get("file_id"), app(r), r.get("user_id"));
    }

    static JSONObject counts(Backend b, String file, String app, String viewer) throws Exception {
        boolean liked = false;
        for (JSONObject l : rows(b, "likes", file, app)) liked |= l.optString("user_id").equals(viewer);
        return new JSONObject().put("my_like", liked ? "yes" : "no").put("likeCount", String.valueOf(rows(b, "likes", file, app).size()))
                .put("commentCount", String.valueOf(rows(b, "comments", file, app).size()))
                .put("viewsCount", String.valueOf(rows(b, "media_views", file, app).size()));
    }

    /** A medium's counts with the list of one tab (views, like or comment); a view by someone else is recorded. */
    static JSONObject list(Backend b, Backend.Request r, String message, String type) throws Exception {
        JSONObject me = MenuApi.user(b, r);
        if (me == null || r.get("file_id").isEmpty()) return Backend.failed("No such media.");
        String app = app(r), id = me.getString("id");
        JSONObject m = "gitr".equals(app) ? b.first("media", "id", r.get("file_id")) : null;
        if ("views".equals(type) && mine(b, "media_views", r) == null && (m == null || !m.optString("user_id").equals(id))) {
            b.insert("media_views", "id", new JSONObject().put("user_id", id).put("file_id", r.get("file_id")).put("app", app).put("addedon", MenuApi.now()));
        }
        String table = "views".equals(type) ? "media_views" : "like".equals(type) ? "likes" : "comments";
        JSONArray people = new JSONArray();
        for (JSONObject x : rows(b, table, r.get("file_id"), app)) {
            JSONObject u = b.first("users", "id", x.optString("user_id"));
            if (u == null) continue;
            boolean friend = PeopleApi.friends(b, id, u.getString("id"));
            JSONObject row = new JSONObject().put("comment_type", "views".equals(type) ? "view" : type).put("comment_user_id", u.getString("id"))
                    .put("fName", u.optString("fName")).put("lName", u.optString("lName")).put("user_name", MenuApi.name(u))
                    .put("profile_image", u.optString("profile_image")).put("is_friend", friend ? "yes" : "no")
                    .put("user_type", "getr".equals(app) ? "gitr_user" : friend ? "friend" : "local")
                    .put("addedon", ChatApi.ago(x.optString("addedon")));
            if ("comments".equals(table)) row.put("id_comment", x.getString("id")).put("comments", x.optString("comments"));
            people.put(row);
        }
        JSONObject data = counts(b, r).put("views".equals(type) ? "userviews" : "like".equals(type) ? "likesuser" : "usercomment", people);
        if (m != null) {
            JSONObject up = b.first("users", "id", m.optString("user_id"));
            data.put("uploader_id", m.optString("user_id")).put("is_my_friend", PeopleApi.friends(b, id, m.optString("user_id")) ? "yes" : "no")
                    .put("user_profile", up == null ? "" : up.optString("profile_image"));
        }
        return Backend.success(message.isEmpty() ? "Media details" : message, data);
    }

    /** Stores a new four-digit code on the user and logs the SMS that carries it ("messages": to, text). */
    static void sendCode(Backend b, JSONObject u, String to) throws Exception {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        u.put("verification_code", code);
        b.table("messages").add(new JSONObject().put("to", to).put("text", "Your verification code is " + code));
    }
}
