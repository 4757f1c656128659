package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

/**
 * The backend stand-in's venue endpoints: the venue map and list with its filters, the category
 * tree, a venue's drink menu, the venue profile and loving a venue. Venues ("venues": hours
 * "h:mm AM" from/to, happy hours, closed_on day names, featured, user_choice, sales_tax,
 * membership_percent, passcode, profile_image[]) have items ("items", by id_venue; their category
 * by drink_type_id in "categories": id, drink_type, parent_id). "venue_likes" (user_id, venue_id)
 * make a venue loved, a friends' venue, trending. Open and happy hour are computed from the clock;
 * a menu's membership_data.cost is the price factor of the user's tier ("memberships"). The files
 * under seed/files are served as uploads (e.g. bucket/uploads/user_profile/thumbs/thumb_NAME, as
 * Constants builds the image URLs).
 */
public class VenuesApi {

    static final DateTimeFormatter TIME = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("h:mm a").toFormatter(Locale.US);

    public static void register(final Backend b) {
        Path files = new File(System.getProperty("seed.dir", "stubs/backend/resources/seed"), "files").toPath();
        if (Files.isDirectory(files)) {
            try (Stream<Path> all = Files.walk(files)) {
                for (Path p : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
                    Path target = b.uploads.toPath().resolve(files.relativize(p).toString());
                    Files.createDirectories(target.getParent());
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        profile(b);

        b.on("mapFilter", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            JSONObject here = new JSONObject().put("latitude", r.get("latitude")).put("longitude", r.get("longitude"));
            LocalTime at = r.get("hours_operation").isEmpty() ? LocalTime.now() : time(r.get("hours_operation"), LocalTime.now());
            String search = r.get("searchTxt").trim().toLowerCase();
            boolean itemFilter = !search.isEmpty();
            for (String k : new String[]{"underdeal", "shipping", "pid", "cid"}) itemFilter |= !r.get(k).isEmpty();
            double deal = PeopleApi.number(setting(b, "deal"), 0);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject v : b.table("venues")) {
                JSONObject venue = venue(b, v, me.getString("id"), at);
                boolean matched = !search.isEmpty() && (v.optString("u_name") + " " + v.optString("venue_description") + " "
                        + v.optString("venue_address") + " " + v.optString("venue_city") + " " + v.optString("venue_state") + " "
                        + v.optString("neighborhood")).toLowerCase().contains(search);
                if ((!r.get("hours_operation").isEmpty() && !"open".equals(venue.getString("opening_hour")))
                        || (!r.get("loved_venue").isEmpty() && !"yes".equals(venue.getString("loved")))
                        || (!r.get("friend_venue").isEmpty() && !"yes".equals(venue.getString("friend")))
                        || (!r.get("featured").isEmpty() && !"yes".equals(v.optString("featured")))
                        || (!r.get("trending").isEmpty() && !"yes".equals(venue.getString("trending")))
                        || (!r.get("user_choice").isEmpty() && !"yes".equals(v.optString("user_choice")))) continue;
                JSONArray drinks = new JSONArray();
                for (JSONObject item : b.where("items", "id_venue", v.getString("id"))) {
                    String price = "now".equals(venue.getString("happy_hour")) ? item.optString("hh_drink_price") : item.optString("drink_price");
                    JSONObject category = b.first("categories", "id", item.optString("drink_type_id"));
                    String text = (item.optString("drink_title") + " " + item.optString("drink_type") + " " + item.optString("drink_type_parent")
                            + " " + item.optString("brand") + " " + item.optString("description")).toLowerCase();
                    if ((!r.get("underdeal").isEmpty() && PeopleApi.number(price, deal) >= deal)
                            || (!r.get("shipping").isEmpty() && !"yes".equals(item.optString("is_shipping")))
                            || (!r.get("cid").isEmpty() && !r.get("cid").equals(item.optString("drink_type_id")))
                            || (!r.get("pid").isEmpty() && (category == null || !r.get("pid").equals(category.optString("parent_id"))))
                            || (!search.isEmpty() && !matched && !text.contains(search))) continue;
                    drinks.put(new JSONObject(item.toString()));
                }
                if (itemFilter && drinks.length() == 0 && !matched) continue;
                list.add(venue.put("drink_item", drinks));
            }
            list.sort(Comparator.comparingDouble((JSONObject v) -> {
                double d = PeopleApi.miles(here, v);
                return d < 0 ? Double.MAX_VALUE : d;
            }).thenComparing(v -> v.optString("u_name")));
            return Backend.success(list.isEmpty() ? "No venue matches." : "Venues", new JSONObject()
                    .put("AllVenues", Backend.array(list))
                    .put("currentDay", LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US)));
        });

        b.on("getAllAppCategories", r -> {
            JSONArray data = new JSONArray();
            for (JSONObject c : b.where("categories", "parent_id", "")) {
                JSONArray children = new JSONArray();
                for (JSONObject child : b.where("categories", "parent_id", c.getString("id"))) {
                    children.put(new JSONObject().put("cid", child.getString("id")).put("drink_type", child.optString("drink_type")));
                }
                data.put(new JSONObject().put("id_drink", c.getString("id")).put("drink_type", c.optString("drink_type"))
                        .put("child_cat", children));
            }
            return Backend.success("Categories", data).put("deal", setting(b, "deal"));
        });

        b.on("drinkCouponDetails", r -> {
            JSONObject v = b.first("venues", "id", r.get("id_venue"));
            JSONObject me = MenuApi.user(b, r);
            if (v == null || me == null) return Backend.failed("This venue could not be found.");
            JSONObject venue = venue(b, v, me.getString("id"), LocalTime.now());
            JSONArray drinks = new JSONArray();
            List<String> types = new ArrayList<>();
            List<JSONObject> items = b.where("items", "id_venue", v.getString("id"));
            for (JSONObject item : items) {
                if (!types.contains(item.optString("drink_type"))) types.add(item.optString("drink_type"));
            }
            for (String type : types) {
                JSONArray details = new JSONArray();
                for (JSONObject item : items) {
                    if (type.equals(item.optString("drink_type"))) details.put(new JSONObject(item.toString()));
                }
                drinks.put(new JSONObject().put("drink_type", type).put("drink_details", details));
            }
            JSONObject tier = b.first("memberships", "id", me.optString("membership_id"));
            return Backend.success(items.isEmpty() ? "No drinks on the menu yet." : "Menu", new JSONObject().put("drinks", drinks)
                    .put("venueTime", new JSONObject().put("open_now", "open".equals(venue.getString("opening_hour")) ? "yes" : "no")
                            .put("happy_hour", venue.getString("happy_hour"))
                            .put("happy_hours_from", venue.getString("happy_hours_from"))
                            .put("happy_hours_to", venue.getString("happy_hours_to")))
                    .put("membership_data", new JSONObject().put("cost", tier == null ? "1" : tier.optString("cost", "1"))));
        });
    }

    /** The venue profile (getr getUserDataByID: id, id_user) and loving a venue (likevenue). */
    static void profile(final Backend b) {
        b.on("getUserDataByID", r -> {
            JSONObject v = b.first("venues", "id", r.get("id"));
            JSONObject me = MenuApi.user(b, r);
            if (v == null || me == null) return Backend.failed("This venue could not be found.");
            return Backend.success("Venue", venue(b, v, me.getString("id"), LocalTime.now()));
        });

        b.on("likevenue", r -> {
            JSONObject v = b.first("venues", "id", r.get("id_venue"));
            JSONObject me = MenuApi.user(b, r);
            if (v == null || me == null) return Backend.failed("This venue could not be found.");
            JSONObject like = null;
            for (JSONObject l : b.where("venue_likes", "venue_id", v.getString("id"))) {
                if (l.optString("user_id").equals(me.getString("id"))) like = l;
            }
            boolean love = "yes".equals(r.get("venuelike"));
            if (love && like == null) b.insert("venue_likes", "id", new JSONObject().put("user_id", me.getString("id")).put("venue_id", v.getString("id")));
            if (!love && like != null) b.table("venue_likes").remove(like);
            JSONObject venue = venue(b, v, me.getString("id"), LocalTime.now());
            return Backend.success((love ? "You love " : "You no longer love ") + v.optString("u_name") + ".", new JSONObject()
                    .put("loved", venue.getString("loved")).put("total_likes", venue.getString("total_likes")));
        });
    }

    /**
     * A venue as the lists show it, for the user at the time: today's hours (or "closed"), happy
     * hours (or "none"), opening_hour open|closed, happy_hour now|no, loved, friend and trending
     * yes|no; the passcode left out.
     */
    public static JSONObject venue(Backend b, JSONObject v, String userId, LocalTime at) throws Exception {
        JSONObject venue = new JSONObject(v.toString());
        venue.remove("passcode");
        String today = LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
        boolean closedToday = v.optString("closed_on").contains(today) || v.optString("hours_operation_from").isEmpty();
        if (closedToday) venue.put("hours_operation_from", "closed").put("hours_operation_to", "closed");
        boolean open = !closedToday && within(v.optString("hours_operation_from"), v.optString("hours_operation_to"), at);
        boolean happy = !v.optString("happy_hours_from").isEmpty();
        if (!happy) venue.put("happy_hours_from", "none").put("happy_hours_to", "none");
        int likes = 0;
        boolean loved = false, friend = false;
        for (JSONObject like : b.where("venue_likes", "venue_id", v.getString("id"))) {
            likes++;
            loved |= like.optString("user_id").equals(userId);
            friend |= PeopleApi.friends(b, userId, like.optString("user_id"));
        }
        return venue.put("opening_hour", open ? "open" : "closed")
                .put("happy_hour", open && happy && within(v.optString("happy_hours_from"), v.optString("happy_hours_to"), at) ? "now" : "no")
                .put("loved", loved ? "yes" : "no").put("friend", friend ? "yes" : "no").put("trending", likes >= 2 ? "yes" : "no")
                .put("total_likes", String.valueOf(likes));
    }

    /** Whether the time lies in from..to ("h:mm AM"), a range past midnight included. */
    static boolean within(String from, String to, LocalTime at) {
        LocalTime f = time(from, LocalTime.MIN), t = time(to, LocalTime.MIN);
        return f.isBefore(t) ? !at.isBefore(f) && at.isBefore(t) : !at.isBefore(f) || at.isBefore(t);
    }

    static LocalTime time(String text, LocalTime otherwise) {
        try {
            return LocalTime.parse(text.trim(), TIME);
        } catch (Exception e) {
            return otherwise;
        }
    }

    static String setting(Backend b, String name) {
        JSONObject row = b.first("settings", "name", name);
        return row == null ? "" : row.optString("value");
    }
}
