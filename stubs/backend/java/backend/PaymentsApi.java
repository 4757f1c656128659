package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The backend stand-in's payment and account endpoints: saved cards ("cards": id_card, user_id,
 * last4, card_type, expiration MM/yy, expirationMonth, expirationYear, is_primary), shipping
 * addresses ("addresses": id, user_id, name, street, address1, city, state, zip_code, country,
 * shipping_add_order "0" for the primary one), promo codes ("promocodes": code, coupons, expires,
 * head, body, share_text, used_by[]), coupon packages ("packages": coupon, earnpoint; priced at the
 * user's membership cost a coupon), memberships ("memberships": id 2..6, type, cost = what one
 * dollar of drinks costs the member, cost_per_month, points needed to earn it, description),
 * points for likes and shares, and the account page. Charges go to the user's primary card; they
 * fail unless Backend.paid is set (billing stand-in). Bought things are logged in "purchases"
 * (type coupon or membership). On users it keeps membership_id, membership_title,
 * membership_cost (the level's cost), points, total_coupon, and adds membership_manual
 * ("manual" when bought), membership_subscribed (yes/no), membership_expires and likedata{}.
 */
public class PaymentsApi {

    static final String[] LIKES = {"rate_us", "facebook", "tweeter", "instagram", "subscribe"};
    static final int LIKE_POINTS = 10;

    public static void register(final Backend b) {
        // Cards
        b.on("cardListing", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            return Backend.success("Cards", cards(b, me));
        });

        b.on("addNewCard", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            String error = addCard(b, me, r.get("card_num"), r.get("cvv"), r.get("expiration"));
            return error != null ? Backend.failed(error) : Backend.success("Your card has been added.", cards(b, me));
        });

        b.on("updateSavedCard", r -> {
            JSONObject me = MenuApi.user(b, r);
            JSONObject card = card(b, me, r.get("id_card"));
            if (card == null) return Backend.failed("This card could not be found.");
            YearMonth expiry = expiry(r.get("expiration"));
            if (expiry == null) return Backend.failed("Enter a valid expiration date.");
            if (expiry.isBefore(YearMonth.now())) return Backend.failed("This card has expired.");
            expire(card, expiry);
            return Backend.success("Your card has been updated.", cards(b, me));
        });

        b.on("deleteSavedCard", r -> {
            JSONObject me = MenuApi.user(b, r);
            JSONObject card = card(b, me, r.get("id_card"));
            if (card == null) return Backend.failed("This card could not be found.");
            b.table("cards").remove(card);
            List<JSONObject> left = b.where("cards", "user_id", me.getString("id"));
            if ("yes".equals(card.optString("is_primary")) && !left.isEmpty()) left.get(0).put("is_primary", "yes");
            return Backend.success("Your card has been deleted.", cards(b, me));
        });

        b.on("setPrimarySavedCard", r -> {
            JSONObject me = MenuApi.user(b, r);
            JSONObject card = card(b, me, r.get("id_card"));
            if (card == null) return Backend.failed("This card could not be found.");
            for (JSONObject c : b.where("cards", "user_id", me.getString("id"))) c.put("is_primary", c == card ? "yes" : "no");
            return Backend.success("Your primary card has been changed.", cards(b, me));
        });

        // Shipping addresses
        b.on("fetchShippingData", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            return pickUp(b, me, Backend.success("Addresses", addresses(b, me)));
        });

        b.on("addShippingAddress", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            String[] fields = {"name", "street", "address1", "city", "state", "zip_code", "country"};
            String[] names = {"a name", "the street", "", "the city", "the state", "the zip code", "the country"};
            for (int i = 0; i < fields.length; i++) {
                if (!names[i].isEmpty() && r.get(fields[i]).trim().isEmpty()) return Backend.failed("Enter " + names[i] + ".");
            }
            JSONObject address;
            if (!r.get("shipping_id").isEmpty()) {
                address = address(b, me, r.get("shipping_id"));
                if (address == null) return Backend.failed("This address could not be found.");
            } else {
                boolean first = b.where("addresses", "user_id", me.getString("id")).isEmpty();
                address = b.insert("addresses", "id", new JSONObject().put("user_id", me.getString("id"))
                        .put("shipping_add_order", first ? "0" : "1"));
            }
            for (String f : fields) address.put(f, r.get(f).trim());
            return Backend.success(r.get("shipping_id").isEmpty() ? "The address has been added." : "The address has been updated.",
                    addresses(b, me));
        });

        b.on("deleteShippingAddress", r -> {
            JSONObject me = MenuApi.user(b, r);
            JSONObject address = address(b, me, r.get("shipping_id"));
            if (address == null) return Backend.failed("This address could not be found.");
            b.table("addresses").remove(address);
            List<JSONObject> left = b.where("addresses", "user_id", me.getString("id"));
            if ("0".equals(address.optString("shipping_add_order")) && !left.isEmpty()) left.get(0).put("shipping_add_order", "0");
            return Backend.success("The address has been deleted.", addresses(b, me));
        });

        b.on("setPrimaryAddress", r -> {
            JSONObject me = MenuApi.user(b, r);
            JSONObject address = address(b, me, r.get("shipping_id"));
            if (address == null) return Backend.failed("This address could not be found.");
            for (JSONObject a : b.where("addresses", "user_id", me.getString("id"))) a.put("shipping_add_order", a == address ? "0" : "1");
            return Backend.success("Your primary address has been changed.", addresses(b, me));
        });

        b.on("getSuggestion", r -> {
            Set<String> cities = new LinkedHashSet<>(), states = new LinkedHashSet<>(), countries = new LinkedHashSet<>();
            for (JSONObject s : b.table("schools")) {
                cities.add(s.optString("city_name"));
                states.add(s.optString("state_name"));
            }
            for (JSONObject v : b.table("venues")) cities.add(v.optString("venue_city"));
            for (JSONObject a : b.table("addresses")) {
                cities.add(a.optString("city"));
                states.add(a.optString("state"));
                countries.add(a.optString("country"));
            }
            for (JSONObject c : b.table("countries")) countries.add(c.optString("name"));
            return Backend.success("Suggestions", new JSONObject().put("city", names(cities, "city_name"))
                    .put("state", names(states, "state_name")).put("country", names(countries, "name")));
        });

        // Promo codes
        b.on("redeemPromoCode", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            JSONObject promo = null;
            for (JSONObject p : b.table("promocodes")) {
                if (p.optString("code").equalsIgnoreCase(r.get("promo_code").trim())) promo = p;
            }
            if (promo == null) return Backend.failed("This promo code is not valid.");
            if (!promo.optString("expires").isEmpty() && LocalDate.parse(promo.getString("expires")).isBefore(LocalDate.now())) {
                return Backend.failed("This promo code has expired.");
            }
            JSONArray used = promo.optJSONArray("used_by");
            if (used == null) promo.put("used_by", used = new JSONArray());
            for (int i = 0; i < used.length(); i++) {
                if (used.getString(i).equals(me.getString("id"))) return Backend.failed("You have already used this promo code.");
            }
            used.put(me.getString("id"));
            double coupons = PeopleApi.number(promo.optString("coupons"), 0);
            me.put("total_coupon", PeopleApi.amount(PeopleApi.number(me.optString("total_coupon"), 0) + coupons));
            String text = promo.optString("share_text").replace("###", promo.getString("code"));
            return MenuApi.counters(b, Backend.success("You got " + PeopleApi.amount(coupons) + " drink credits.", new JSONObject()
                    .put("head", promo.optString("head")).put("body", promo.optString("body")).put("share_text", text)), me);
        });

        // Coupon packages
        b.on("getPackage", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            JSONArray data = new JSONArray();
            for (JSONObject p : b.table("packages")) {
                data.put(new JSONObject(p.toString()).put("price", money(price(b, me, p))));
            }
            return account(Backend.success("Packages", data), me);
        });

        b.on("makeDifferentPayments", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            if ("membership".equals(r.get("payment_for"))) {
                return buyMembership(b, me, r.get("membership_id"), r.get("num_coupon"));
            }
            JSONObject pack = null;
            for (JSONObject p : b.table("packages")) {
                if (PeopleApi.number(p.optString("coupon"), -1) == PeopleApi.number(r.get("num_coupon"), -2)) pack = p;
            }
            if (!"coupon".equals(r.get("payment_for")) || pack == null) return Backend.failed("Choose a package.");
            double price = price(b, me, pack), coupons = PeopleApi.number(pack.optString("coupon"), 0);
            JSONObject declined = charge(b, me, price);
            if (declined != null) return declined;
            me.put("total_coupon", PeopleApi.amount(PeopleApi.number(me.optString("total_coupon"), 0) + coupons));
            int points = (int) PeopleApi.number(pack.optString("earnpoint"), 0);
            addPoints(b, me, points);
            log(b, me, "coupon", PeopleApi.amount(coupons) + " drink credits", price, points);
            return account(Backend.success("You bought <b>" + PeopleApi.amount(coupons) + "</b> drink credits for $" + money(price) + ".", null), me)
                    .put("is_card_added", "yes");
        });

        // Memberships
        b.on("membershipData", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            return Backend.success("Memberships", new JSONObject().put("AllMembership", memberships(b, me)));
        });

        b.on("updateSubscription", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            boolean subscribe = "yes".equals(r.get("subscribe"));
            if (!"manual".equals(me.optString("membership_manual"))) return Backend.failed("You have no paid membership to renew.");
            if (subscribe && primaryCard(b, me.getString("id")) == null) {
                return Backend.failed("Add a card to subscribe.").put("is_card_added", "no");
            }
            me.put("membership_subscribed", subscribe ? "yes" : "no");
            return Backend.success(subscribe ? "Your <b>" + me.optString("membership_title") + "</b> membership renews every month."
                            : "Your membership will not renew after " + me.optString("membership_expires") + ".",
                    new JSONObject().put("AllMembership", memberships(b, me))).put("is_card_added", "yes");
        });

        b.on("card_add_membership_pay", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            String error = addCard(b, me, r.get("card_num"), r.get("cvv"), r.get("expiration"));
            if (error != null) return Backend.failed(error).put("is_card_added", primaryCard(b, me.getString("id")) == null ? "no" : "yes");
            return buyMembership(b, me, r.get("membership_id"), r.get("num_month"));
        });

        // Earn points
        b.on("getuserdetails", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            JSONObject likes = new JSONObject();
            for (String like : LIKES) likes.put(like, likes(me).optString(like, "no"));
            likes.put("send_drink", b.where("coupons", "sender_id", me.getString("id")).isEmpty() ? "no" : "yes");
            JSONObject details = new JSONObject().put("id", me.getString("id")).put("fName", me.optString("fName"))
                    .put("lName", me.optString("lName")).put("totalcoupons", me.optString("total_coupon", "0"))
                    .put("membership_id", me.optString("membership_id")).put("points", me.optString("points", "0"));
            return account(Backend.success("User details", new JSONArray().put(details)), me).put("likedata", likes);
        });

        b.on("save_earnpoints", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            String like = r.get("like_type");
            if (!java.util.Arrays.asList(LIKES).contains(like) || !"yes".equals(r.get("like_value"))) return Backend.failed("Nothing to earn points for.");
            if ("yes".equals(likes(me).optString(like))) return Backend.failed("You already earned points for this.");
            likes(me).put(like, "yes");
            addPoints(b, me, LIKE_POINTS);
            return account(Backend.success("You earned " + LIKE_POINTS + " points.", null), me);
        });

        // My account
        b.on("membership_notification", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            return Backend.success("My account", account(b, me));
        });
    }

    // ---- cards and charges ----

    /** The user's cards, oldest first; the primary one says is_primary yes. */
    static JSONArray cards(Backend b, JSONObject user) throws Exception {
        return Backend.array(b.where("cards", "user_id", user.getString("id")));
    }

    static JSONObject card(Backend b, JSONObject user, String id) {
        JSONObject card = b.first("cards", "id_card", id);
        return user == null || card == null || !card.optString("user_id").equals(user.optString("id")) ? null : card;
    }

    public static JSONObject primaryCard(Backend b, String userId) {
        List<JSONObject> cards = b.where("cards", "user_id", userId);
        for (JSONObject c : cards) if ("yes".equals(c.optString("is_primary"))) return c;
        return cards.isEmpty() ? null : cards.get(0);
    }

    /** Checks a card as a payment processor would and saves it (last four digits only); null or the error. */
    static String addCard(Backend b, JSONObject user, String number, String cvv, String expiration) throws Exception {
        number = number.replaceAll("\\s+", "");
        if (!number.matches("[0-9]{13,19}") || !luhn(number)) return "Enter a valid card number.";
        String type = number.startsWith("34") || number.startsWith("37") ? "American Express"
                : number.startsWith("4") ? "Visa" : number.matches("^(5[1-5]|2[2-7]).*") ? "Mastercard"
                : number.matches("^(6011|65|64[4-9]).*") ? "Discover" : "Maestro";
        if (!cvv.matches("American Express".equals(type) ? "[0-9]{4}" : "[0-9]{3}")) {
            return "CVV must be 4 digits for American Express and 3 digits for other card types.";
        }
        YearMonth expiry = expiry(expiration);
        if (expiry == null) return "Enter a valid expiration date.";
        if (expiry.isBefore(YearMonth.now())) return "This card has expired.";
        String last4 = number.substring(number.length() - 4);
        for (JSONObject c : b.where("cards", "user_id", user.getString("id"))) {
            if (c.optString("last4").equals(last4) && c.optString("card_type").equals(type)) return "This card is already saved.";
        }
        JSONObject card = new JSONObject().put("user_id", user.getString("id")).put("last4", last4).put("card_type", type)
                .put("is_primary", primaryCard(b, user.getString("id")) == null ? "yes" : "no");
        expire(card, expiry);
        b.insert("cards", "id_card", card);
        return null;
    }

    static void expire(JSONObject card, YearMonth expiry) throws Exception {
        card.put("expiration", String.format(Locale.US, "%02d/%02d", expiry.getMonthValue(), expiry.getYear() % 100))
                .put("expirationMonth", String.format(Locale.US, "%02d", expiry.getMonthValue()))
                .put("expirationYear", String.valueOf(expiry.getYear()));
    }

    static YearMonth expiry(String text) {
        String[] parts = text.trim().split("\\s*[/,]\\s*");
        try {
            int month = Integer.parseInt(parts[0]), year = Integer.parseInt(parts[1]);
            return month < 1 || month > 12 ? null : YearMonth.of(year < 100 ? 2000 + year : year, month);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /**
     * Charges the user's primary card (billing stand-in): null when the amount is paid (nothing
     * to pay, or Backend.paid set), else the failed reply with is_card_added.
     */
    public static JSONObject charge(Backend b, JSONObject user, double amount) throws Exception {
        if (amount <= 0.004) return null;
        if (primaryCard(b, user.getString("id")) == null) {
            return Backend.failed("Add a card to pay $" + money(amount) + ".").put("is_card_added", "no");
        }
        if (!Backend.paid) {
            return Backend.failed("Your card was declined: $" + money(amount) + " could not be charged.").put("is_card_added", "yes");
        }
        return null;
    }

    // ---- addresses ----

    static JSONArray addresses(Backend b, JSONObject user) throws Exception {
        return Backend.array(b.where("addresses", "user_id", user.getString("id")));
    }

    static JSONObject address(Backend b, JSONObject user, String id) {
        JSONObject address = b.first("addresses", "id", id);
        return user == null || address == null || !address.optString("user_id").equals(user.optString("id")) ? null : address;
    }

    public static JSONObject primaryAddress(Backend b, String userId) {
        List<JSONObject> list = b.where("addresses", "user_id", userId);
        for (JSONObject a : list) if ("0".equals(a.optString("shipping_add_order"))) return a;
        return list.isEmpty() ? null : list.get(0);
    }

    /** The pick-up banner: where the venues of the user's cart are (shipping_header_text, shipping_text). */
    static JSONObject pickUp(Backend b, JSONObject user, JSONObject reply) throws Exception {
        Set<String> at = new LinkedHashSet<>();
        for (JSONObject c : b.where("carts", "user_id", user.getString("id"))) {
            JSONObject v = b.first("venues", "id", c.optString("venue_id"));
            if (v != null) at.add("<b>" + v.optString("u_name") + "</b>, " + v.optString("venue_address") + ", " + v.optString("venue_city"));
        }
        return reply.put("shipping_header_text", "Pick up at the venue")
                .put("shipping_text", at.isEmpty() ? "Collect your order at the venue that sells it." : "Collect your order at " + String.join("<br/>", at));
    }

    static JSONArray names(Set<String> values, String key) throws Exception {
        JSONArray out = new JSONArray();
        for (String v : values) if (!v.trim().isEmpty()) out.put(new JSONObject().put(key, v.trim()));
        return out;
    }

    // ---- memberships and points ----

    /** The user's membership level (the "memberships" row of membership_id), the lowest when the id names none. */
    public static JSONObject level(Backend b, JSONObject user) {
        JSONObject level = b.first("memberships", "id", user.optString("membership_id"));
        return level != null ? level : levels(b).get(0);
    }

    static List<JSONObject> levels(Backend b) {
        List<JSONObject> list = new ArrayList<>(b.table("memberships"));
        list.sort(Comparator.comparingInt(l -> Integer.parseInt(l.optString("id"))));
        return list;
    }

    /** What one dollar of drinks costs the user (membership_data.cost: the discount is 1 - cost). */
    public static String cost(Backend b, JSONObject user) {
        return level(b, user).optString("cost", "1.00");
    }

    static void setLevel(JSONObject user, JSONObject level) throws Exception {
        user.put("membership_id", level.getString("id")).put("membership_title", level.optString("type"))
                .put("membership_cost", level.optString("cost"));
    }

    /** Adds points and moves the user up to the highest level those points earn. */
    public static void addPoints(Backend b, JSONObject user, int points) throws Exception {
        int total = (int) PeopleApi.number(user.optString("points"), 0) + points;
        user.put("points", String.valueOf(total));
        int current = Integer.parseInt(level(b, user).getString("id"));
        for (JSONObject l : levels(b)) {
            if (Integer.parseInt(l.getString("id")) > current && total >= PeopleApi.number(l.optString("points"), Double.MAX_VALUE)) {
                setLevel(user, l);
                user.put("membership_manual", "earned");
            }
        }
    }

    static JSONObject likes(JSONObject user) throws Exception {
        JSONObject likes = user.optJSONObject("likedata");
        if (likes == null) user.put("likedata", likes = new JSONObject());
        return likes;
    }

    /** Puts total_coupon, membership_id and membership_text (title, points, id) on a reply. */
    public static JSONObject account(JSONObject reply, JSONObject user) throws Exception {
        return reply.put("total_coupon", user.optString("total_coupon", "0")).put("membership_id", user.optString("membership_id"))
                .put("membership_text", new JSONObject().put("membership_title", user.optString("membership_title"))
                        .put("points", user.optString("points", "0")).put("membership_id", user.optString("membership_id")));
    }

    static JSONArray memberships(Backend b, JSONObject user) throws Exception {
        int current = Integer.parseInt(level(b, user).getString("id"));
        JSONArray out = new JSONArray();
        for (JSONObject l : levels(b)) {
            int id = Integer.parseInt(l.getString("id"));
            out.put(new JSONObject(l.toString()).put("earned", id == current ? "current" : id < current ? "yes" : "no")
                    .put("is_manual", id == current ? user.optString("membership_manual", "earned") : "")
                    .put("is_subscribed", id == current ? user.optString("membership_subscribed", "no") : "no"));
        }
        return out;
    }

    static double price(Backend b, JSONObject user, JSONObject pack) {
        return Math.round(PeopleApi.number(pack.optString("coupon"), 0) * PeopleApi.number(cost(b, user), 1) * 100) / 100.0;
    }

    static JSONObject buyMembership(Backend b, JSONObject user, String id, String months) throws Exception {
        JSONObject level = b.first("memberships", "id", id);
        int n = (int) PeopleApi.number(months, 0);
        if (level == null || n < 1) return Backend.failed("Choose a membership.");
        if (Integer.parseInt(id) <= Integer.parseInt(level(b, user).getString("id"))) return Backend.failed("Select a higher membership.");
        double price = PeopleApi.number(level.optString("cost_per_month"), 0) * n;
        JSONObject declined = charge(b, user, price);
        if (declined != null) return declined;
        setLevel(user, level);
        user.put("membership_manual", "manual").put("membership_subscribed", "yes")
                .put("membership_expires", LocalDate.now().plusMonths(n).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)));
        log(b, user, "membership", level.optString("type") + " membership", price, 0);
        return account(Backend.success("Welcome to <b>" + level.optString("type") + "</b>: $" + money(price) + " has been charged.", null), user)
                .put("is_card_added", "yes");
    }

    /** Logs a bought package or membership in "purchases" (shown in the account's transactions). */
    static void log(Backend b, JSONObject user, String type, String what, double price, int points) throws Exception {
        JSONObject card = primaryCard(b, user.getString("id"));
        JSONObject row = b.insert("purchases", "id_purchase", new JSONObject().put("user_id", user.getString("id")).put("type", type)
                .put("title", what).put("addedon", MenuApi.now()).put("last4", card == null ? "" : card.optString("last4"))
                .put("pickup_from_store", "yes").put("special_instruct", "").put("items", new JSONArray())
                .put("subtotal", money(price)).put("membership_discount", "0.00").put("membership_per", "0").put("shipping_fee", "0.00")
                .put("sales_tax", "0.00").put("gratuity", "0.00").put("credits", "0.00").put("total_price", money(price))
                .put("total_amount", money(price)).put("earnpoints", String.valueOf(points)));
        row.put("receipt_no", "Order #" + row.getString("id_purchase"));
    }

    /** The account page: membership progress and every purchase, redemption and gift, newest first. */
    static JSONObject account(Backend b, JSONObject user) throws Exception {
        JSONObject level = level(b, user);
        JSONObject next = null;
        for (JSONObject l : levels(b)) {
            if (next == null && Integer.parseInt(l.getString("id")) > Integer.parseInt(level.getString("id"))) next = l;
        }
        int points = (int) PeopleApi.number(user.optString("points"), 0);
        int from = (int) PeopleApi.number(level.optString("points"), 0);
        int to = next == null ? Math.max(points, 1) : (int) PeopleApi.number(next.optString("points"), 0);
        String off = money((1 - PeopleApi.number(level.optString("cost"), 1)) * 100).replace(".00", "");
        JSONObject current = new JSONObject().put("description", level.optString("type") + " member")
                .put("text", "You save " + off + "% on every order.")
                .put("points", Math.min(Math.max(0, points - from), Math.max(1, to - from)) + "/" + Math.max(1, to - from));
        JSONObject upcoming = next == null ? new JSONObject().put("description", "").put("text", "You have the highest membership.").put("points", "")
                : new JSONObject().put("description", "Next: " + next.optString("type"))
                .put("text", "Earn " + Math.max(0, to - points) + " more points to become " + next.optString("type") + ".")
                .put("points", Math.min(points, to) + "/" + to);
        String downgrade = "manual".equals(user.optString("membership_manual")) && "no".equals(user.optString("membership_subscribed"))
                ? "Your " + level.optString("type") + " membership ends on " + user.optString("membership_expires") + "." : "";
        List<JSONObject> log = new ArrayList<>();
        for (JSONObject p : b.where("purchases", "user_id", user.getString("id"))) {
            JSONObject v = b.first("venues", "id", p.optString("id_venue"));
            JSONObject row = entry(p, p.optString("type"), v);
            if (v == null) row.put("venueName", p.optString("title"));
            log.add(row);
        }
        for (JSONObject p : b.where("redemptions", "user_id", user.getString("id"))) {
            log.add(entry(p, p.optString("redemption_type"), b.first("venues", "id", p.optString("id_venue"))));
        }
        for (JSONObject g : b.where("coupons", "sender_id", user.getString("id"))) {
            JSONObject receiver = b.first("users", "id", g.optString("receiver_id"));
            JSONObject row = new JSONObject().put("redemption_type", "gift").put("id_purchase", g.optString("id"))
                    .put("receiver_name", receiver == null ? g.optString("mob_number") : MenuApi.name(receiver)).put("earn_point", "0")
                    .put("total_coupon", g.optString("num_coupon")).put("new_redeemDate", date(g.optString("addedon")))
                    .put("profile_image", receiver == null ? "" : receiver.optString("profile_image")).put("addedon", g.optString("addedon"));
            if (receiver != null) {
                row.put("is_friend", PeopleApi.friends(b, user.getString("id"), receiver.getString("id")) ? "yes" : "no").put("id_user", receiver.getString("id"));
            }
            log.add(row);
        }
        log.sort(Comparator.comparing((JSONObject o) -> o.optString("addedon")).reversed());
        return new JSONObject().put("header_title", "Membership").put("subtitle", "You are a " + level.optString("type") + " member with " + points + " points.")
                .put("CurrentMemberShip", current).put("DowngradeText", new JSONObject().put("text", downgrade))
                .put("nextMembership", upcoming).put("upgradelog", Backend.array(log));
    }

    static JSONObject entry(JSONObject p, String type, JSONObject venue) throws Exception {
        JSONObject row = new JSONObject().put("redemption_type", type).put("id_purchase", p.optString("id_purchase"))
                .put("receipt_no", p.optString("receipt_no")).put("new_redeemDate", date(p.optString("addedon")))
                .put("addedon", p.optString("addedon")).put("total_amount", p.optString("total_amount"))
                .put("credits", p.optString("credits")).put("earnpoints", p.optString("earnpoints", "0"))
                .put("profile_image", venue == null ? "" : ShopApi.image(venue.opt("profile_image")).optString("image_name"));
        if (venue != null) row.put("venue_id", venue.getString("id")).put("venueName", venue.optString("u_name"));
        return row;
    }

    static String date(String stamp) {
        try {
            return LocalDateTime.parse(stamp, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US));
        } catch (Exception e) {
            return stamp;
        }
    }

    public static String money(double n) {
        return String.format(Locale.US, "%.2f", n);
    }
}
