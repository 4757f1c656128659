package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's shop endpoints: an item's page, the cart, check-out, item and venue
 * reviews, purchase receipts. Items ("items", by id_drink_detail; sizes and stock in the
 * inventories JSON string) belong to venues ("venues"); happy hour comes from VenuesApi.venue.
 * Cart rows ("carts": id, user_id, item_id, venue_id, id_size, quantity) are answered with the
 * item as item_data, priced at the chosen size. Paying (payNow, buyNow) charges the final total
 * (billing stand-in: declined unless Backend.paid), spends the credits, takes the stock and logs
 * one "purchases" row a venue (id_purchase, user_id, id_venue, type item_purchase, items[] of
 * item_id, id_size, size_name, quantity, item_price, the amounts, card, address or pick-up,
 * order status and tracking). Reviews ("reviews": review_id, kind item|venue, item_id, venue_id,
 * user_id, points "4.00", comment, addedon, likes[] of id_comment, user_id, type like|unlike);
 * only buyers review an item.
 */
public class ShopApi {

    public static void register(final Backend b) {
        // An item
        b.on("itemProfile", r -> {
            JSONObject me = MenuApi.user(b, r);
            JSONObject item = b.first("items", "id_drink_detail", r.get("item_id"));
            if (me == null || item == null) return Backend.failed("This item could not be found.");
            JSONObject data = itemData(b, item, null, me);
            JSONObject venue = b.first("venues", "id", item.optString("id_venue"));
            List<JSONObject> reviews = reviews(b, "item", item.getString("id_drink_detail"));
            double sum = 0;
            for (JSONObject rv : reviews) sum += PeopleApi.number(rv.optString("points"), 0);
            data.put("venue_images", venue == null ? new JSONArray() : images(venue.opt("profile_image")))
                    .put("review", new JSONObject().put("totalcount", String.valueOf(reviews.size()))
                            .put("reviewPercentage", reviews.isEmpty() ? "" : String.format(java.util.Locale.US, "%.1f", sum / reviews.size())))
                    .put("userDetails", new JSONObject().put("cost", PaymentsApi.cost(b, me)));
            return Backend.success("Item", cart(b, me, data));
        });

        // Cart and check-out
        b.on("addToCart", r -> {
            JSONObject me = MenuApi.user(b, r);
            JSONObject item = b.first("items", "id_drink_detail", r.get("item_id"));
            if (me == null || item == null) return Backend.failed("This item could not be found.");
            JSONObject size = size(item, r.get("id_size"));
            int quantity = (int) PeopleApi.number(r.get("quantity"), 0);
            if (size == null) return Backend.failed("Choose a size.");
            if (quantity < 1) return Backend.failed("Choose a quantity.");
            JSONObject row = null;
            if (!r.get("cart_item_id").isEmpty()) {
                row = b.first("carts", "id", r.get("cart_item_id"));
                if (row == null || !row.optString("user_id").equals(me.getString("id"))) return Backend.failed("This item is not in your cart.");
                for (JSONObject other : mine(b, me, item.getString("id_drink_detail"), r.get("id_size"))) {
                    if (other != row) {
                        quantity += (int) PeopleApi.number(other.optString("quantity"), 0);
                        b.table("carts").remove(other);
                    }
                }
            } else {
                List<JSONObject> same = mine(b, me, item.getString("id_drink_detail"), r.get("id_size"));
                if (!same.isEmpty()) {
                    row = same.get(0);
                    if (r.get("increase_quantity").isEmpty()) quantity += (int) PeopleApi.number(row.optString("quantity"), 0);
                }
            }
            if (quantity > stock(size)) return Backend.failed("Only " + stock(size) + " of " + item.optString("drink_title") + " (" + size.optString("size_name") + ") left.");
            if (row == null) {
                row = b.insert("carts", "id", new JSONObject().put("user_id", me.getString("id")).put("item_id", item.getString("id_drink_detail"))
                        .put("venue_id", item.optString("id_venue")));
            }
            row.put("id_size", r.get("id_size")).put("quantity", String.valueOf(quantity));
            return Backend.success(item.optString("drink_title") + " is in your cart.", cart(b, me, new JSONObject()));
        });

        b.on("deleteItemFromCart", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            List<JSONObject> rows = mine(b, me, r.get("item_id"), r.get("id_size"));
            if (rows.isEmpty()) return Backend.failed("This item is not in your cart.");
            b.table("carts").removeAll(rows);
            return Backend.success("The item has been removed from your cart.", cart(b, me, new JSONObject()));
        });

        b.on("getCartDetails", r -> {
            JSONObject me = MenuApi.user(b, r);
            if (me == null) return Backend.failed("No such user.");
            JSONObject data = cart(b, me, new JSONObject());
            JSONObject address = PaymentsApi.primaryAddress(b, me.getString("id"));
            JSONObject card = PaymentsApi.primaryCard(b, me.getString("id"));
            if (address != null) data.put("shipping_data", address);
            if (card != null) data.put("payment_data", card);
            return Backend.success(data.getJSONArray("cart_data").length() == 0 ? "Your cart is empty." : "Cart", data
                    .put("membership_data", new JSONObject().put("cost", PaymentsApi.cost(b, me))));
        });

        b.on("payNow", r -> pay(b, r, false));
        b.on("buyNow", r -> pay(b, r, true));

        // Reviews, venue reviews
        for (final String kind : new String[]{"item", "venue"}) {
            b.on(kind.equals("item") ? "getReviewData" : "getVenueReviewData", r -> reviewReply(b, r, kind, "Reviews"));
            b.on(kind.equals("item") ? "addReviews" : "addVenueReview", r -> {
                JSONObject me = MenuApi.user(b, r);
                String about = kind.equals("item") ? r.get("item_id") : r.get("id_venue");
                if (me == null || subject(b, kind, about) == null) return Backend.failed("This could not be found.");
                if (kind.equals("item") && !bought(b, me, about)) return Backend.failed("Only buyers of this item can review it.");
                JSONObject review = null;
                for (JSONObject rv : reviews(b, kind, about)) if (rv.optString("user_id").equals(me.getString("id"))) review = rv;
                double points = PeopleApi.number(r.get("review_point"), review == null ? 0 : PeopleApi.number(review.optString("points"), 0));
                if (points < 1 || points > 5) return Backend.failed("Rate with one to five stars first.");
                if (review == null) {
                    review = b.insert("reviews", "review_id", new JSONObject().put("kind", kind).put("user_id", me.getString("id"))
                            .put("item_id", kind.equals("item") ? about : "").put("venue_id", kind.equals("item") ? r.get("id_venue") : about)
                            .put("comment", "").put("likes", new JSONArray()).put("addedon", MenuApi.now()));
                }
                review.put("points", String.format(java.util.Locale.US, "%.2f", (double) Math.round(points)));
                if (r.fields.containsKey("comment")) review.put("comment", r.get("comment").trim());
                return reviewReply(b, r, kind, r.fields.containsKey("comment") && !r.get("comment").trim().isEmpty()
                        ? "Your review has been saved." : "Thanks for your rating.");
            });
            b.on(kind.equals("item") ? "deleteReview" : "deleteVenueReview", r -> {
                JSONObject me = MenuApi.user(b, r);
                JSONObject review = b.first("reviews", "review_id", r.get("review_id"));
                if (me == null || review == null || !review.optString("user_id").equals(me.getString("id"))) {
                    return Backend.failed("This review could not be found.");
                }
                b.table("reviews").remove(review);
                return reviewReply(b, r, kind, "Your review has been deleted.");
            });
            b.on(kind.equals("item") ? "likeUnlikeReview" : "likeUnlikeVenueReview", r -> {
                JSONObject me = MenuApi.user(b, r);
                JSONObject review = b.first("reviews", "review_id", r.get("review_id"));
                String type = r.get("comment_type");
                if (me == null || review == null) return Backend.failed("This review could not be found.");
                if (!type.equals("like") && !type.equals("unlike")) return Backend.failed("Like or unlike?");
                if (review.optJSONArray("likes") == null) review.put("likes", new JSONArray());
                JSONObject mine = like(review, me.getString("id"));
                if (mine != null && type.equals(mine.optString("type"))) {
                    JSONArray likes = review.getJSONArray("likes");
                    for (int i = 0; i < likes.length(); i++) if (likes.getJSONObject(i) == mine) likes.remove(i);
                } else if (mine != null) {
                    mine.put("type", type);
                } else {
                    review.getJSONArray("likes").put(new JSONObject().put("id_comment", review.getString("review_id") + "_" + me.getString("id"))
                            .put("user_id", me.getString("id")).put("type", type));
                }
                return reviewReply(b, r, kind, "Your vote has been saved.");
            });
        }

        // Receipt
        b.on("itemPurchaseHistory", r -> {
            JSONObject me = MenuApi.user(b, r);
            JSONObject p = b.first("purchases", "id_purchase", r.get("id_purchase"));
            if (p == null) p = b.first("redemptions", "id_purchase", r.get("id_purchase"));
            if (me == null || p == null || !p.optString("user_id").equals(me.getString("id"))) return Backend.failed("This receipt could not be found.");
            return receipt(b, p);
        });
    }

    // ---- items and the cart ----

    /** The item as the item page and cart rows read it, priced at the size when one is given. */
    static JSONObject itemData(Backend b, JSONObject item, JSONObject size, JSONObject me) throws Exception {
        JSONObject data = new JSONObject(item.toString());
        data.put("inventories", inventories(item).toString());
        if (!data.has("item_images")) data.put("item_images", new JSONArray());
        JSONObject v = b.first("venues", "id", item.optString("id_venue"));
        JSONObject venue = v == null ? new JSONObject() : VenuesApi.venue(b, v, me.getString("id"), LocalTime.now());
        data.put("venue_data", new JSONObject().put("happy_hour", venue.optString("happy_hour", "no"))
                .put("sales_tax", venue.optString("sales_tax")).put("membership_percent", venue.optString("membership_percent"))
                .put("u_name", venue.optString("u_name")));
        if (size != null) {
            data.put("drink_price", size.optString("item_price")).put("hh_drink_price", size.optString("item_deal_price"));
            if (!size.optString("item_shipping_price").isEmpty()) data.put("shipping_fee", size.optString("item_shipping_price"));
        }
        // the price readers parse these as numbers: no shipping is 0, no deal is the price
        if (data.optString("shipping_fee").isEmpty()) data.put("shipping_fee", "0.00");
        if (data.optString("hh_drink_price").isEmpty()) data.put("hh_drink_price", data.optString("drink_price"));
        return data;
    }

    static JSONArray inventories(JSONObject item) throws Exception {
        Object value = item.opt("inventories");
        if (value instanceof JSONArray) return (JSONArray) value;
        return value == null || value.toString().trim().isEmpty() ? new JSONArray() : new JSONArray(value.toString());
    }

    static JSONObject size(JSONObject item, String id) throws Exception {
        JSONArray sizes = inventories(item);
        for (int i = 0; i < sizes.length(); i++) if (sizes.getJSONObject(i).optString("id_size").equals(id)) return sizes.getJSONObject(i);
        return null;
    }

    static int stock(JSONObject size) {
        return (int) PeopleApi.number(size.optString("quantity"), 0);
    }

    /** The user's cart rows of the item (and size, when given). */
    static List<JSONObject> mine(Backend b, JSONObject me, String itemId, String size) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : b.where("carts", "user_id", me.optString("id"))) {
            if (c.optString("item_id").equals(itemId) && (size.isEmpty() || c.optString("id_size").equals(size))) out.add(c);
        }
        return out;
    }

    /** The user's cart rows, each with its item as item_data. */
    public static JSONArray cartData(Backend b, JSONObject me) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : b.where("carts", "user_id", me.getString("id"))) {
            JSONObject item = b.first("items", "id_drink_detail", c.optString("item_id"));
            if (item != null) out.put(new JSONObject(c.toString()).put("item_data", itemData(b, item, size(item, c.optString("id_size")), me)));
        }
        return out;
    }

    /** Units in the user's cart. */
    public static int cartCount(Backend b, JSONObject me) {
        int n = 0;
        for (JSONObject c : b.where("carts", "user_id", me.optString("id"))) n += (int) PeopleApi.number(c.optString("quantity"), 0);
        return n;
    }

    /** Puts the cart (cart_data, cart_count), the card, address and card fees on a data object. */
    static JSONObject cart(Backend b, JSONObject me, JSONObject data) throws Exception {
        JSONObject card = PaymentsApi.primaryCard(b, me.getString("id"));
        JSONObject address = PaymentsApi.primaryAddress(b, me.getString("id"));
        if (card != null) data.put("payment_method", card);
        if (address != null) data.put("shipping_data", address);
        return data.put("cart_data", cartData(b, me)).put("cart_count", String.valueOf(cartCount(b, me)))
                .put("braintree_detail", new JSONObject().put("charge_percent", VenuesApi.setting(b, "card_charge_percent")).put("additional_fee", VenuesApi.setting(b, "card_additional_fee")));
    }

    /** Check-out: the cart (payNow) or one item (buyNow) is paid and logged, one purchase a venue. */
    static JSONObject pay(Backend b, Backend.Request r, boolean now) throws Exception {
        JSONObject me = MenuApi.user(b, r);
        if (me == null) return Backend.failed("No such user.");
        JSONObject card = PaymentsApi.card(b, me, r.get("id_card"));
        if (card == null) return Backend.failed("Choose a card to pay with.");
        boolean pickUp = "yes".equalsIgnoreCase(r.get("pickup_from_store"));
        JSONObject address = pickUp ? null : PaymentsApi.address(b, me, r.get("shipping_id"));
        if (!pickUp && address == null) return Backend.failed("Choose a shipping address or pick up at the venue.");
        List<JSONObject> rows = new ArrayList<>();
        if (now) {
            rows.add(new JSONObject().put("item_id", r.get("item_id")).put("id_size", r.get("id_size")).put("quantity", r.get("quantity")));
        } else {
            rows.addAll(b.where("carts", "user_id", me.getString("id")));
        }
        if (rows.isEmpty()) return Backend.failed("Your cart is empty.");
        for (JSONObject row : rows) {
            JSONObject item = b.first("items", "id_drink_detail", row.optString("item_id"));
            JSONObject size = item == null ? null : size(item, row.optString("id_size"));
            if (size == null) return Backend.failed("An item in your order is no longer sold.");
            if (PeopleApi.number(row.optString("quantity"), 0) > stock(size)) {
                return Backend.failed("Only " + stock(size) + " of " + item.optString("drink_title") + " (" + size.optString("size_name") + ") left.");
            }
        }
        double credits = PeopleApi.number(r.get("credits"), 0), balance = PeopleApi.number(me.optString("total_coupon"), 0);
        if (credits > balance + 0.004) return Backend.failed("You do not have enough drink credits.");
        double toPay = PeopleApi.number(r.get("final_total"), 0);
        JSONObject declined = PaymentsApi.charge(b, me, toPay);
        if (declined != null) return declined;

        Map<String, JSONObject> split = new LinkedHashMap<>();
        JSONArray venues = new JSONArray(r.get("venue_data").isEmpty() ? "[]" : r.get("venue_data"));
        for (int i = 0; i < venues.length(); i++) split.put(venues.getJSONObject(i).optString("id_venue"), venues.getJSONObject(i));
        Map<String, JSONObject> orders = new LinkedHashMap<>();
        List<String> receipts = new ArrayList<>();
        for (JSONObject row : rows) {
            JSONObject item = b.first("items", "id_drink_detail", row.optString("item_id"));
            String venueId = item.optString("id_venue");
            JSONObject order = orders.get(venueId);
            if (order == null) {
                JSONObject part = split.containsKey(venueId) ? split.get(venueId) : new JSONObject();
                double total = PeopleApi.number(part.optString("total"), 0), used = PeopleApi.number(part.optString("credits"), 0);
                order = b.insert("purchases", "id_purchase", new JSONObject().put("user_id", me.getString("id")).put("id_venue", venueId)
                        .put("type", "item_purchase").put("addedon", MenuApi.now()).put("status", pickUp ? "Ready for pick-up" : "Processing")
                        .put("track_id", "").put("courier_name", "").put("other_courier", "").put("id_card", card.getString("id_card"))
                        .put("last4", card.optString("last4")).put("special_instruct", r.get("special_instruct"))
                        .put("pickup_from_store", pickUp ? "yes" : "no").put("address", address == null ? new JSONObject() : new JSONObject(address.toString()))
                        .put("is_happy_hour", part.optString("is_happy_hour", "no")).put("items", new JSONArray())
                        .put("subtotal", PaymentsApi.money(PeopleApi.number(part.optString("subtotal"), 0)))
                        .put("membership_discount", PaymentsApi.money(PeopleApi.number(part.optString("membership_disc"), 0)))
                        .put("membership_per", part.optString("memb_per", "0"))
                        .put("shipping_fee", PaymentsApi.money(PeopleApi.number(part.optString("shipping_fee"), 0)))
                        .put("sales_tax", PaymentsApi.money(PeopleApi.number(part.optString("sales_tax"), 0)))
                        .put("gratuity", PaymentsApi.money(PeopleApi.number(part.optString("gratuity"), 0)))
                        .put("credits", PaymentsApi.money(used)).put("total_amount", PaymentsApi.money(total))
                        .put("total_price", PaymentsApi.money(Math.max(0, total - used))).put("earnpoints", String.valueOf((int) total)));
                order.put("receipt_no", "Order #" + order.getString("id_purchase"));
                orders.put(venueId, order);
                receipts.add(order.getString("receipt_no"));
            }
            JSONObject size = size(item, row.optString("id_size"));
            boolean happy = "yes".equals(order.optString("is_happy_hour"));
            String price = happy ? size.optString("item_deal_price") : size.optString("item_price");
            order.getJSONArray("items").put(new JSONObject().put("item_id", item.getString("id_drink_detail")).put("id_size", size.optString("id_size"))
                    .put("size_name", size.optString("size_name")).put("quantity", row.optString("quantity")).put("item_price", price));
            if (!split.containsKey(venueId)) {
                // no split sent for this venue: its amounts are the items' prices
                double sum = PeopleApi.number(order.optString("subtotal"), 0) + PeopleApi.number(price, 0) * PeopleApi.number(row.optString("quantity"), 0);
                order.put("subtotal", PaymentsApi.money(sum)).put("total_amount", PaymentsApi.money(sum)).put("total_price", PaymentsApi.money(sum))
                        .put("earnpoints", String.valueOf((int) sum));
            }
            size.put("quantity", String.valueOf(stock(size) - (int) PeopleApi.number(row.optString("quantity"), 0)));
            JSONArray sizes = inventories(item);
            for (int i = 0; i < sizes.length(); i++) if (sizes.getJSONObject(i).optString("id_size").equals(size.optString("id_size"))) sizes.put(i, size);
            item.put("inventories", item.opt("inventories") instanceof JSONArray ? sizes : sizes.toString());
        }
        if (!now) b.table("carts").removeAll(rows);
        me.put("total_coupon", PeopleApi.amount(Math.max(0, balance - credits)));
        PaymentsApi.addPoints(b, me, (int) PeopleApi.number(r.get("total"), 0));
        String paid = toPay > 0.004 ? "$" + PaymentsApi.money(toPay) + " has been charged to your card ending " + card.optString("last4") + ". " : "";
        return Backend.success("Thank you for your order (" + String.join(", ", receipts) + "). " + paid
                + (pickUp ? "Pick it up at the venue." : "It will be shipped to " + address.optString("name") + "."), null)
                .put("total_coupon", me.optString("total_coupon", "0"));
    }

    /** A purchase or redemption as the receipt reads it. */
    static JSONObject receipt(Backend b, JSONObject p) throws Exception {
        JSONObject venue = b.first("venues", "id", p.optString("id_venue"));
        JSONObject data = new JSONObject();
        for (String k : new String[]{"subtotal", "membership_discount", "membership_per", "shipping_fee", "sales_tax", "gratuity", "credits",
                "total_price", "total_amount", "receipt_no", "track_id", "courier_name", "other_courier", "last4", "special_instruct", "pickup_from_store"}) {
            data.put(k, p.optString(k));
        }
        data.put("uid", p.optString("user_id")).put("gitr_receipt", p.optString("status")).put("is_happy_hours", p.optString("is_happy_hour", "no"));
        JSONObject address = p.optJSONObject("address") == null ? new JSONObject() : p.getJSONObject("address");
        for (String k : new String[]{"name", "street", "address1", "city", "state", "country"}) data.put(k, address.optString(k));
        data.put("zipcode", address.optString("zip_code"));
        JSONArray drinks = new JSONArray();
        JSONArray items = p.optJSONArray("items") == null ? new JSONArray() : p.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject bought = items.getJSONObject(i);
            JSONObject item = b.first("items", "id_drink_detail", bought.optString("item_id"));
            JSONObject image = image(item == null ? null : item.opt("item_images"));
            drinks.put(new JSONObject().put("id_drink_detail", bought.optString("item_id")).put("id_venue", p.optString("id_venue"))
                    .put("drink_title", item == null ? bought.optString("drink_title") : item.optString("drink_title"))
                    .put("drink_price", item == null ? bought.optString("item_price") : item.optString("drink_price"))
                    .put("hh_drink_price", item == null ? bought.optString("item_price") : item.optString("hh_drink_price"))
                    .put("item_price", bought.optString("item_price")).put("quantity", bought.optString("quantity"))
                    .put("size_name", bought.optString("size_name")).put("color_code", item == null ? "#000000" : item.optString("color_code"))
                    .put("thumbnail_file", image.optString("thumbnail_file")).put("image_name", image.optString("image_name"))
                    .put("image_url", image.optString("image_url")));
        }
        data.put("drink_data", drinks);
        JSONObject image = image(venue == null ? null : venue.opt("profile_image"));
        data.put("thumbnail_file", image.optString("thumbnail_file")).put("image_name", image.optString("image_name"));
        if (venue != null) data.put("id_venue", venue.getString("id")).put("u_email", venue.optString("email"));
        JSONObject reply = Backend.success("Receipt", data);
        if ("yes".equals(p.optString("pickup_from_store"))) {
            reply.put("shipping_header_text", venue == null ? p.optString("title") : "Pick up at " + venue.optString("u_name"))
                    .put("shipping_text", venue == null ? "" : venue.optString("venue_address") + ", " + venue.optString("venue_city")
                            + ", " + venue.optString("venue_state") + " " + venue.optString("venue_zipcode"));
        }
        return reply;
    }

    /** The images of a row as an array (a list of image objects, or one file name). */
    static JSONArray images(Object value) throws Exception {
        if (value instanceof JSONArray) return (JSONArray) value;
        JSONArray out = new JSONArray();
        if (value != null && !value.toString().isEmpty()) out.put(new JSONObject().put("image_name", value.toString()).put("thumbnail_file", ""));
        return out;
    }

    /** The first image of a row (empty names when it has none). */
    static JSONObject image(Object value) throws Exception {
        JSONArray all = images(value);
        return all.length() > 0 ? all.getJSONObject(0) : new JSONObject().put("image_name", "").put("thumbnail_file", "").put("image_url", "");
    }

    // ---- reviews ----

    static JSONObject subject(Backend b, String kind, String id) {
        return kind.equals("item") ? b.first("items", "id_drink_detail", id) : b.first("venues", "id", id);
    }

    static List<JSONObject> reviews(Backend b, String kind, String id) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject rv : b.where("reviews", "kind", kind)) {
            if (rv.optString(kind.equals("item") ? "item_id" : "venue_id").equals(id)) out.add(rv);
        }
        return out;
    }

    static boolean bought(Backend b, JSONObject me, String itemId) {
        for (JSONObject p : b.where("purchases", "user_id", me.optString("id"))) {
            JSONArray items = p.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                if (items.optJSONObject(i).optString("item_id").equals(itemId)) return true;
            }
        }
        return false;
    }

    static JSONObject like(JSONObject review, String userId) {
        JSONArray likes = review.optJSONArray("likes");
        for (int i = 0; likes != null && i < likes.length(); i++) {
            if (likes.optJSONObject(i).optString("user_id").equals(userId)) return likes.optJSONObject(i);
        }
        return null;
    }

    /** The reviews of the item or venue for the user: rows, star breakdown, the user's own review. */
    static JSONObject reviewReply(Backend b, Backend.Request r, String kind, String message) throws Exception {
        JSONObject me = MenuApi.user(b, r);
        String id = kind.equals("item") ? r.get("item_id") : r.get("id_venue");
        JSONObject about = subject(b, kind, id);
        if (me == null || about == null) return Backend.failed("This could not be found.");
        String key = kind + "_reviews";
        List<JSONObject> all = reviews(b, kind, id);
        JSONArray rows = new JSONArray();
        JSONObject own = null;
        int[] stars = new int[6];
        for (JSONObject rv : all) {
            JSONObject by = b.first("users", "id", rv.optString("user_id"));
            JSONObject mine = like(rv, me.getString("id"));
            int likes = 0, unlikes = 0;
            JSONArray list = rv.optJSONArray("likes");
            for (int i = 0; list != null && i < list.length(); i++) {
                if ("like".equals(list.getJSONObject(i).optString("type"))) likes++; else unlikes++;
            }
            stars[Math.max(0, Math.min(5, (int) PeopleApi.number(rv.optString("points"), 0)))]++;
            rows.put(new JSONObject().put("review_id", rv.getString("review_id")).put("id_comment", mine == null ? "" : mine.optString("id_comment"))
                    .put("comment", rv.optString("comment")).put(key, rv.optString("points")).put("user_id", rv.optString("user_id"))
                    .put("name", by == null ? "" : MenuApi.name(by)).put("image_name", by == null ? "" : by.optString("profile_image"))
                    .put("thumbnail_file", "").put("user_type", PeopleApi.friends(b, me.getString("id"), rv.optString("user_id")) ? "friend" : "local")
                    .put("likecount", String.valueOf(likes)).put("unlikecount", String.valueOf(unlikes))
                    .put("is_like", mine == null ? "" : mine.optString("type")).put("addedon", rv.optString("addedon")));
            if (rv.optString("user_id").equals(me.getString("id"))) {
                own = new JSONObject().put("review_id", rv.getString("review_id")).put("comment", rv.optString("comment")).put(key, rv.optString("points"));
            }
        }
        JSONArray breakdown = new JSONArray();
        for (int s = 1; s <= 5; s++) {
            breakdown.put(new JSONObject().put(key, s + ".00").put("review_count", String.valueOf(stars[s]))
                    .put("review_percentage", String.valueOf(all.isEmpty() ? 0 : Math.round(stars[s] * 100.0 / all.size()))));
        }
        JSONObject data = new JSONObject().put("review_data", rows).put("review_percentage", breakdown)
                .put("is_commented", own == null ? "no" : "yes").put("is_user_review", own == null ? "" : own);
        if (kind.equals("item")) {
            data.put("title", about.optString("drink_title")).put("is_purchased", bought(b, me, id) ? "yes" : "no")
                    .put("item_images", images(about.opt("item_images"))).put("color_code", about.optString("color_code"));
        } else {
            data.put("title", about.optString("u_name")).put("is_purchased", "yes").put("venue_images", images(about.opt("profile_image")));
        }
        return Backend.success(message, data);
    }
}
