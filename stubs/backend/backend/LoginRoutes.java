package backend;

import com.google.gson.JsonObject;

/**
 * The legacy login calls of the backend stand-in (apiRest): login by e-mail (or e-mail and
 * password), the check whether the user has confirmed the e-mail, and the registration of a
 * device for push messages. They work on the shared accounts and devices.
 */
final class LoginRoutes {
    private LoginRoutes() {}

    static void register(Backend b) {
        // Body {"user": {"email", "password", "name"}}. A password (sha1) must be the account's; an
        // empty one signs in by e-mail alone, which the app only trusts once check-login says so.
        b.route("POST", "legacy/login", r -> {
            JsonObject login = r.body.getAsJsonObject("user");
            String email = text(login, "email");
            JsonObject account = b.<String, JsonObject>table("accounts").get(email);
            if (account == null) throw new IllegalArgumentException("No account for " + email);
            String password = text(login, "password");
            if (!password.isEmpty() && !password.equals(text(account, "password"))) {
                throw new IllegalArgumentException("Wrong password");
            }
            JsonObject answer = new JsonObject();
            answer.add("user", user(account));
            return answer;
        });

        // logged is 1 once the account with this hash id is signed in on a device, which it is
        // after the e-mail link has been opened.
        b.route("GET", "legacy/check-login", r -> {
            int hashId = Integer.parseInt(r.query.get("hash_id"));
            int logged = 0;
            for (JsonObject device : b.<Long, JsonObject>table("devices").values()) {
                if (device.has("account") && hashId(device.get("account").getAsString()) == hashId) logged = 1;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("logged", logged);
            return answer;
        });

        // Body: OS, regID (push token), ss (screen width), api (SDK level), userData (e-mail),
        // name, token. Kept by push token; the account named by userData gets the token.
        b.route("POST", "legacy/device", r -> {
            String regId = text(r.body, "regID");
            b.<String, JsonObject>table("pushDevices").put(regId, r.body);
            JsonObject account = b.<String, JsonObject>table("accounts").get(text(r.body, "userData"));
            if (account != null) account.addProperty("push_id", regId);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", "ok");
            return answer;
        });
    }

    /** The account as the legacy "user" JSON; uhd is 1 when its plan allows more than full HD. */
    private static JsonObject user(JsonObject account) {
        JsonObject user = new JsonObject();
        user.add("id", account.get("id"));
        user.add("email", account.get("email"));
        user.addProperty("name", text(account, "name"));
        user.addProperty("hash_id", hashId(account.get("email").getAsString()));
        user.add("paid", account.get("subscribed"));
        user.addProperty("uhd", account.get("max_res").getAsInt() > 1080 ? 1 : 0);
        user.add("active_to", account.get("active_to"));
        user.add("platform_pay", account.get("platform_paid"));
        user.add("sub_statuses", account.get("sub_statuses"));
        return user;
    }

    /** The legacy id of an account, which stands for its e-mail. */
    static int hashId(String email) {
        return email.hashCode() & Integer.MAX_VALUE;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
