package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The backend stand-in's redeem endpoints: a venue found by the ID it shows its guests (its
 * passcode), venues near the user for those who forgot it, and paying a venue for drinks, with
 * the user's drink credits first and the rest charged to the primary card (billing stand-in:
 * declined unless Backend.paid). Each payment is logged in "redemptions" (id_purchase, user_id,
 * id_venue, redemption_type automatic|manual, items[] of item_id, drink_title, size_name,
 * quantity, item_price, the amounts as on a purchase, last4, receipt_no, addedon).
 */
public class RedeemApi {

    public static void register(final Backend b) {
        // getVenueName: passcode (the venue's ID), id_user -> data{id, u_name, sales_tax, happy_hour, venueTime}, membership_data{cost}
        b.on("getVenueName", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            String code = r.get("passcode").trim();
            JSONObject v = code.isEmpty() ? null : b.first("venues", "passcode", code);
            if (v == null) return Backend.failed("No venue has the ID " + code + ".");
            return Backend.success(v.optString("u_name"), venue(b, v, me))
                    .put("membership_data", new JSONObject().put("cost", PaymentsApi.cost(b, me)))
                    .put("total_coupon", me.optString("total_coupon", "0"))
                    .put("is_card_added", PaymentsApi.primaryCard(b, me.getString("id")) == null ? "no" : "yes");
        });

        b.on("searchNearbyVenues", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            final JSONObject here = new JSONObject().put("latitude", r.get("latitude")).put("longitude", r.get("longitude"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject v : b.table("venues")) {
                double miles = PeopleApi.miles(here, v);
                list.add(venue(b, v, me).put("distance", miles < 0 ? "" : String.format(java.util.Locale.US, "%.1f", miles)));
            }
            list.sort(Comparator.comparingDouble((JSONObject v) -> PeopleApi.number(v.optString("distance"), Double.MAX_VALUE))
                    .thenComparing(v -> v.optString("u_name")));
            return Backend.success(list.isEmpty() ? "No venues found." : "Venues", Backend.array(list))
                    .put("membership_data", new JSONObject().put("cost", PaymentsApi.cost(b, me)));
        });

        b.on("redemptionUpdatedPhase", r -> {
            JSONObject me = MenuApi.user(b, r);
            JSONObject v = b.first("venues", "id", r.get("id_venue"));
            if (me == null || v == null) return Backend.failed("This venue could not be found.");
            boolean happy = "yes".equals(r.get("is_happy_hour"));
            JSONArray items = new JSONArray();
            if ("manual".equals(r.get("redemption_type"))) {
                items.put(line("", "Manual", "", "1", PeopleApi.number(r.get("drink_coupon"), 0)));
            } else {
                JSONArray drinks = new JSONArray(r.get("drink_details").isEmpty() ? "[]" : r.get("drink_details"));
                for (int i = 0; i < drinks.length(); i++) {
                    JSONObject d = drinks.getJSONObject(i);
                    JSONObject item = b.first("items", "id_drink_detail", d.optString("id_drink"));
                    if (item == null || !item.optString("id_venue").equals(v.getString("id"))) {
                        return Backend.failed(d.optString("drink_title") + " is not on " + v.optString("u_name") + "'s menu.");
                    }
                    double price = PeopleApi.number(happy ? item.optString("hh_drink_price") : item.optString("drink_price"), 0);
                    items.put(line(item.getString("id_drink_detail"), item.optString("drink_title"), d.optString("category_name"),
                            d.optString("quantity"), price));
                }
            }
            if (items.length() == 0) return Backend.failed("Choose the drinks to redeem.");
            return pay(b, me, v, r.get("redemption_type").isEmpty() ? "automatic" : r.get("redemption_type"), items, happy,
                    PeopleApi.number(r.get("total"), 0), PeopleApi.number(r.get("credits"), 0), r);
        });

        b.on("payRedemptionToVenue", r -> {
            JSONObject me = MenuApi.user(b, r);
            JSONObject v = b.first("venues", "id", r.get("id_venue"));
            if (me == null || v == null) return Backend.failed("This venue could not be found.");
            double total = PeopleApi.number(r.get("total"), 0);
            if (total <= 0) return Backend.failed("Enter valid amount.");
            double credits = Math.min(total, PeopleApi.number(me.optString("total_coupon"), 0));
            JSONArray items = new JSONArray().put(line("", "Paid to " + v.optString("u_name"), "", "1", total));
            return pay(b, me, v, "manual", items, false, total, credits, r);
        });
    }

    /** A venue as the redeem screens read it (its ID included: the user typed or chose it). */
    static JSONObject venue(Backend b, JSONObject v, JSONObject me) throws Exception {
        JSONObject venue = VenuesApi.venue(b, v, me.getString("id"), LocalTime.now());
        JSONObject image = ShopApi.image(v.opt("profile_image"));
        return venue.put("passcode", v.optString("passcode")).put("venue_id", v.getString("id")).put("venue_name", v.optString("u_name"))
                .put("profile_image", image.optString("image_name"))
                .put("venueTime", new JSONObject().put("happy_hour", venue.optString("happy_hour")).put("open_now",
                        "open".equals(venue.optString("opening_hour")) ? "yes" : "no")
                        .put("happy_hours_from", venue.optString("happy_hours_from")).put("happy_hours_to", venue.optString("happy_hours_to")));
    }

    static JSONObject line(String id, String title, String category, String quantity, double price) throws Exception {
        return new JSONObject().put("item_id", id).put("drink_title", title).put("size_name", category).put("category_name", category)
                .put("quantity", quantity).put("item_price", PaymentsApi.money(price));
    }

    /** Spends the credits, charges the rest and logs the redemption; the reply carries total_coupon. */
    static JSONObject pay(Backend b, JSONObject me, JSONObject v, String type, JSONArray items, boolean happy, double total,
                          double credits, Backend.Request r) throws Exception {
        double balance = PeopleApi.number(me.optString("total_coupon"), 0);
        if (credits > balance + 0.004) return Backend.failed("You do not have enough drink credits.").put("is_card_added", card(b, me));
        double toPay = Math.max(0, total - credits);
        JSONObject declined = PaymentsApi.charge(b, me, toPay);
        if (declined != null) return declined;
        JSONObject card = PaymentsApi.primaryCard(b, me.getString("id"));
        JSONObject row = b.insert("redemptions", "id_purchase", new JSONObject().put("user_id", me.getString("id")).put("id_venue", v.getString("id"))
                .put("redemption_type", type).put("addedon", MenuApi.now()).put("status", "Redeemed").put("items", items)
                .put("is_happy_hour", happy ? "yes" : "no").put("pickup_from_store", "yes").put("special_instruct", "")
                .put("last4", toPay > 0 && card != null ? card.optString("last4") : "")
                .put("subtotal", PaymentsApi.money(PeopleApi.number(r.get("subtotal"), total)))
                .put("membership_discount", PaymentsApi.money(PeopleApi.number(r.get("membership_disc"), 0)))
                .put("membership_per", r.get("memb_per").isEmpty() ? "0" : r.get("memb_per"))
                .put("shipping_fee", "0.00").put("sales_tax", PaymentsApi.money(PeopleApi.number(r.get("sales_tax"), 0)))
                .put("gratuity", PaymentsApi.money(PeopleApi.number(r.get("gratuity"), 0))).put("credits", PaymentsApi.money(credits))
                .put("total_amount", PaymentsApi.money(total)).put("total_price", PaymentsApi.money(toPay))
                .put("earnpoints", String.valueOf((int) total)));
        row.put("receipt_no", "Order #" + row.getString("id_purchase"));
        me.put("total_coupon", PeopleApi.amount(Math.max(0, balance - credits)));
        PaymentsApi.addPoints(b, me, (int) total);
        String paid = (credits > 0 ? PeopleApi.amount(credits) + " drink credits" : "")
                + (credits > 0 && toPay > 0 ? " and " : "") + (toPay > 0 ? "$" + PaymentsApi.money(toPay) + " from your card" : "");
        return Backend.success("You paid $" + PaymentsApi.money(total) + " at " + v.optString("u_name") + " (" + paid + "). Receipt "
                + row.getString("receipt_no") + ".", null).put("total_coupon", me.optString("total_coupon", "0")).put("is_card_added", card(b, me));
    }

    static String card(Backend b, JSONObject me) {
        return PaymentsApi.primaryCard(b, me.optString("id")) == null ? "no" : "yes";
    }
}
