package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

/**
 * The backend stand-in's account endpoints (log-in, sign-up, SMS codes, Facebook sign-up, password
 * reset), computed from the "users" table. A code "sent" by SMS or e-mail is stored on the user
 * and logged in the "messages" table (to, text), where a test can read it.
 */
public class AccountApi {

    private static final Random RANDOM = new Random();

    public static void register(final Backend b) {
        b.on("getCountryCode", r -> Backend.success("Country codes", Backend.array(b.table("countries"))));

        b.on("user_login", r -> {
            JSONObject user = b.first("users", "mobile_num", r.get("mobile_num"));
            if (user == null || user.optString("u_pwd").isEmpty() || !user.optString("u_pwd").equals(r.get("u_pwd"))) {
                return Backend.failed("Invalid phone number or password.");
            }
            device(user, r);
            return reply(b, "Logged in successfully.", user);
        });

        b.on("send_sms", r -> {
            JSONObject user = b.first("users", "mobile_num", r.get("m_to"));
            if (user == null) {
                return Backend.failed("No account uses this phone number.");
            }
            sendCode(b, user, r.get("m_to"));
            return Backend.success("A verification code has been sent to " + r.get("m_to") + ".", null);
        });

        b.on("register", r -> {
            if (r.get("mobile_num").isEmpty() || r.get("u_pwd").isEmpty() || r.get("u_email").isEmpty()) {
                return Backend.failed("Phone number, e-mail and password are required.");
            }
            if (b.first("users", "mobile_num", r.get("mobile_num")) != null) {
                return Backend.failed("This phone number is already registered.");
            }
            if (b.first("users", "u_email", r.get("u_email")) != null) {
                return Backend.failed("This e-mail is already registered.");
            }
            JSONObject user = newUser(r);
            user.put("status", "inactive");
            user.put("mobile_num", r.get("mobile_num"));
            user.put("u_pwd", r.get("u_pwd"));
            user.put("aouthId", r.get("aouthId"));
            b.insert("users", "id", user);
            sendCode(b, user, user.getString("mobile_num"));
            return Backend.success("Registered. A verification code has been sent to " + user.getString("mobile_num") + ".",
                    data(b, user));
        });

        b.on("activate_account", r -> {
            JSONObject user = b.first("users", "mobile_num", r.get("mobile_num"));
            if (user == null) {
                return Backend.failed("No account uses this phone number.");
            }
            if (!codeMatches(user, r)) {
                return Backend.failed("The verification code is not correct.");
            }
            user.put("verification_code", "");
            user.put("status", "active");
            return reply(b, "Your account is verified.", user);
        });

        b.on("signup_facebook", r -> {
            if (r.get("aouthId").isEmpty()) {
                return Backend.failed("Facebook id missing.");
            }
            JSONObject user = b.first("users", "aouthId", r.get("aouthId"));
            if (user == null && !r.get("u_email").isEmpty()) {
                user = b.first("users", "u_email", r.get("u_email"));
            }
            if (user == null) {
                user = newUser(r);
                user.put("status", "active");
                user.put("mobile_num", "");
                user.put("u_pwd", "");
                user.put("user_dob", r.get("user_dob"));
                b.insert("users", "id", user);
            }
            user.put("aouthId", r.get("aouthId"));
            device(user, r);
            return reply(b, "Logged in with Facebook.", user);
        });

        b.on("forgotPassword", r -> {
            JSONObject user = r.get("user_email").isEmpty()
                    ? b.first("users", "mobile_num", r.get("mobile_num"))
                    : b.first("users", "u_email", r.get("user_email"));
            if (user == null) {
                return Backend.failed("No account matches what you entered.");
            }
            if (user.optString("u_pwd").isEmpty() && !user.optString("aouthId").isEmpty()) {
                return Backend.failed("Log in with Facebook.");
            }
            sendCode(b, user, r.get("user_email").isEmpty() ? user.getString("mobile_num") : user.getString("u_email"));
            return Backend.success("A code has been sent.", new JSONObject()
                    .put("id", user.getString("id"))
                    .put("verification_code", user.getString("verification_code")));
        });

        b.on("reset_password", r -> {
            JSONObject user = b.first("users", "id", r.get("u_id"));
            if (user == null) {
                return Backend.failed("No such user.");
            }
            if (!codeMatches(user, r)) {
                return Backend.failed("The verification code is not correct.");
            }
            if (r.get("new_pass").isEmpty() || !r.get("new_pass").equals(r.get("conf_pass"))) {
                return Backend.failed("The passwords do not match.");
            }
            user.put("u_pwd", r.get("new_pass"));
            user.put("verification_code", "");
            return Backend.success("Your password has been reset.", null);
        });
    }

    /** Whether the request carries the code last sent to the user. */
    private static boolean codeMatches(JSONObject user, Backend.Request r) {
        return !user.optString("verification_code").isEmpty() && user.optString("verification_code").equals(r.get("verification_code"));
    }

    /** A new user row from a sign-up's fields; the caller sets status, number and password. */
    private static JSONObject newUser(Backend.Request r) throws Exception {
        JSONObject user = new JSONObject()
                .put("fName", r.get("fName"))
                .put("lName", r.get("lName"))
                .put("u_email", r.get("u_email"))
                .put("gender", r.get("gender"))
                .put("intrested_in", "")
                .put("user_dob", "")
                .put("profile_image", r.get("profile_image"))
                .put("current_status", "")
                .put("membership_id", "2")
                .put("membership_title", "Bronze")
                .put("membership_cost", "1.00")
                .put("points", "0")
                .put("total_coupon", "0")
                .put("video_duration", "15")
                .put("verification_code", "");
        device(user, r);
        return user;
    }

    private static void device(JSONObject user, Backend.Request r) throws Exception {
        if (!r.get("device_id").isEmpty()) user.put("device_id", r.get("device_id"));
        if (!r.get("gcm_id").isEmpty()) user.put("gcm_id", r.get("gcm_id"));
        if (!r.get("latitude").isEmpty()) user.put("latitude", r.get("latitude"));
        if (!r.get("longitude").isEmpty()) user.put("longitude", r.get("longitude"));
    }

    /** Stores a new four-digit code on the user and logs the message that carries it. */
    private static void sendCode(Backend b, JSONObject user, String to) throws Exception {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        user.put("verification_code", code);
        b.table("messages").add(new JSONObject().put("to", to).put("text", "Your verification code is " + code));
    }

    /** A log-in style reply: the user under data, the card flag and the membership cost on top. */
    private static JSONObject reply(Backend b, String message, JSONObject user) throws Exception {
        JSONObject reply = Backend.success(message, data(b, user));
        reply.put("is_card_added", b.where("cards", "user_id", user.getString("id")).isEmpty() ? "no" : "yes");
        reply.put("membership_data", new JSONObject().put("cost", PaymentsApi.cost(b, user)));
        return reply;
    }

    /** What the log-in readers take from data: the user's fields, membership, cart and tips. */
    public static JSONObject data(Backend b, JSONObject user) throws Exception {
        JSONObject data = new JSONObject(user.toString());
        data.remove("verification_code");
        data.put("video_duration", ProfileApi.videoDuration(user));
        data.put("membershipText", new JSONObject()
                .put("membership_title", user.optString("membership_title"))
                .put("points", user.optString("points", "0")));
        data.put("cart_data", ShopApi.cartData(b, user));
        data.put("cart_count", String.valueOf(ShopApi.cartCount(b, user)));
        data.put("on_tip_data", Backend.array(b.table("tips")));
        return data;
    }
}
