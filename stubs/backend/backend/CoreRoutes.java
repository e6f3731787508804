/*
 * Registers the core routes on the Backend, and they share its tables: "devices" keyed by device
 * id, "accounts" keyed by e-mail or sign-in token, "email_logins" and "missing_translations". Most
 * routes add a device record the first time its id is seen, through device(). Each route that
 * signs someone in answers through signedIn, which ties the account to the device, so a later
 * session/stored call for that device answers with the same account. An e-mail sign-in takes three
 * calls in order: login/email, then the GET of the confirm link, then login/email/check, which
 * answers an error until the link has been opened.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import xyz.fenveza.relaxation.BuildConfig;

/**
 * The core area of the backend stand-in: app settings with the languages, translations (seeded
 * from data/core.json as "<group>.<text>", served keyed by md5 of that, as the app keys them) and
 * the reports of missing ones, devices, accounts and the sign-ins: stored session, password,
 * e-mail link, Google, Facebook and Amazon. A sign-in service token is taken as the identity of
 * the account. Google tokens and Amazon receipts make an account paid only when listed in
 * validReceipts, for the resolution and period of the product listed with them.
 */
final class CoreRoutes {
    private CoreRoutes() {}

    static void register(Backend b) {
        JsonObject seed = b.data("core.json").getAsJsonObject();

        b.route("GET", "app/settings", r -> seed.get("settings"));

        b.route("POST", "lang", r -> {
            device(b, r.body).add("language", r.body.getAsJsonObject("fields").get("language"));
            return Backend.answer("ok", "Language changed");
        });

        b.route("POST", "personal-data", r -> {
            JsonElement language = r.body.getAsJsonObject("fields").get("language");
            device(b, r.body).add("language", language);
            JsonObject account = b.account(deviceId(r.body));
            if (account != null) account.add("language", language);
            return Backend.answer("ok", "Personal data saved");
        });

        b.route("POST", "localization", r -> {
            String language = r.body.get("language").getAsString();
            JsonObject texts = new JsonObject();
            JsonObject seeded = seed.getAsJsonObject("translations").getAsJsonObject(language);
            if (seeded != null) {
                for (Map.Entry<String, JsonElement> e : seeded.entrySet()) texts.add(md5(e.getKey()), e.getValue());
            }
            JsonObject answer = new JsonObject();
            answer.add(language, texts);
            return answer;
        });

        // A text the app found untranslated, kept for the translators by language and key.
        b.route("POST", "localization/missing", r -> {
            b.<String, JsonObject>table("missing_translations")
                    .put(r.body.get("language").getAsString() + "." + r.body.get("key").getAsString(), r.body);
            return Backend.answer("ok", "Reported");
        });

        b.route("POST", "device/check", r -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("isAuth", b.table("devices").containsKey(deviceId(r.body)));
            return answer;
        });

        // A device registers with its own unique id; registering again keeps its backend id.
        b.route("POST", "device/register", r -> {
            String uid = r.body.get("device_unique_id").getAsString();
            Map<Long, JsonObject> devices = b.table("devices");
            JsonObject device = null;
            for (JsonObject d : devices.values()) {
                if (d.has("device_unique_id") && d.get("device_unique_id").getAsString().equals(uid)) device = d;
            }
            if (device == null) {
                device = r.body.deepCopy();
                long id = devices.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
                device.addProperty("id", id);
                devices.put(id, device);
            }
            JsonObject answer = Backend.answer("ok", "Device registered");
            answer.addProperty("aClientId", device.get("id").getAsLong());
            answer.addProperty("aOpenKey", ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE));
            answer.addProperty("aPrivateKey", UUID.randomUUID().toString().replace("-", ""));
            JsonObject account = b.account(device.get("id").getAsLong());
            if (account != null) answer.add("client", client(account));
            return answer;
        });

        b.route("POST", "session/stored", r -> {
            long id = deviceId(r.body);
            if (!b.table("devices").containsKey(id)) return Backend.answer("error", "Unknown device");
            JsonObject account = b.account(id);
            if (account == null) return Backend.answer("error", "No account is signed in on this device");
            return signedIn(b, account, r.body);
        });

        b.route("POST", "login/password", r -> {
            JsonObject account = b.<String, JsonObject>table("accounts").get(r.body.get("email").getAsString());
            if (account == null || !account.get("password").getAsString().equals(r.body.get("password").getAsString())) {
                return Backend.answer("error", "Wrong e-mail or password");
            }
            return signedIn(b, account, r.body);
        });

        b.route("POST", "register", r -> {
            String email = r.body.get("email").getAsString();
            Map<String, JsonObject> accounts = b.table("accounts");
            if (!email.contains("@")) return Backend.answer("error", "Wrong e-mail");
            if (accounts.containsKey(email)) return Backend.answer("error", "An account with this e-mail already exists");
            newAccount(b, email, r.body.get("name").getAsString(), r.body.get("password").getAsString());
            return Backend.answer("ok", "Account created");
        });

        // The link of an e-mail sign-in is printed instead of mailed; opening it confirms the login.
        b.route("POST", "login/email", r -> {
            if (!r.body.get("email").getAsString().contains("@")) return Backend.answer("error", "Wrong e-mail");
            Map<Long, JsonObject> pending = b.table("email_logins");
            long loginId = pending.size() + 1;
            JsonObject login = new JsonObject();
            login.add("email", r.body.get("email"));
            login.addProperty("confirmed", false);
            pending.put(loginId, login);
            System.out.println("Sign-in link for " + r.body.get("email").getAsString() + ": "
                    + BuildConfig.BASE_URL + "login/email/confirm/" + loginId);
            JsonObject answer = new JsonObject();
            answer.addProperty("login_id", loginId);
            answer.add("device_id", r.body.get("device_id"));
            return answer;
        });

        b.route("GET", "login/email/confirm/{id}", r -> {
            JsonObject login = b.<Long, JsonObject>table("email_logins").get(Long.parseLong(r.path.get("id")));
            if (login == null) return Backend.answer("error", "This link is not valid");
            login.addProperty("confirmed", true);
            return Backend.answer("ok", "You are signed in: go back to the app");
        });

        b.route("POST", "login/email/check", r -> {
            JsonObject login = b.<Long, JsonObject>table("email_logins").get(r.body.get("login_id").getAsLong());
            if (login == null) return Backend.answer("error", "Unknown sign-in");
            if (!login.get("confirmed").getAsBoolean()) return Backend.answer("error", "The link has not been opened yet");
            String email = login.get("email").getAsString();
            JsonObject account = b.<String, JsonObject>table("accounts").get(email);
            if (account == null) account = newAccount(b, email, email, "");
            return signedIn(b, account, r.body);
        });

        b.route("POST", "login/google", r -> social(b, r.body, "googleToken"));
        b.route("POST", "login/facebook", r -> social(b, r.body, "facebookToken"));
        b.route("POST", "login/amazon", r -> social(b, r.body, "amazonToken"));
    }

    /** The account of a sign-in service token (made on first sign-in), signed in on the device. */
    private static JsonObject social(Backend b, JsonObject body, String tokenField) {
        String token = body.get(tokenField).getAsString();
        JsonObject account = b.<String, JsonObject>table("accounts").get(token);
        if (account == null) account = newAccount(b, token, token, "");
        return signedIn(b, account, body);
    }

    private static JsonObject newAccount(Backend b, String email, String name, String password) {
        Map<String, JsonObject> accounts = b.table("accounts");
        JsonObject account = new JsonObject();
        account.addProperty("id", accounts.values().stream().mapToInt(a -> a.get("id").getAsInt()).max().orElse(0) + 1);
        account.addProperty("email", email);
        account.addProperty("name", name);
        account.addProperty("password", password);
        account.addProperty("subscribed", 0);
        account.addProperty("max_res", 1080);
        account.add("sub_statuses", new JsonObject());
        accounts.put(email, account);
        return account;
    }

    /** Signs the account in on the device, takes the receipts sent along, and answers its client. */
    private static JsonObject signedIn(Backend b, JsonObject account, JsonObject body) {
        device(b, body).addProperty("account", account.get("email").getAsString());
        if (body.has("google_subscription")) {
            String product = b.validReceipts.get(body.get("google_subscription").getAsString());
            if (product != null) paid(account, "Android", product);
        }
        if (body.has("amazon_subscription")) {
            for (JsonElement record : body.getAsJsonArray("amazon_subscription")) {
                JsonElement receipt = record.getAsJsonObject().get("TransactionID");
                String product = receipt == null ? null : b.validReceipts.get(receipt.getAsString());
                if (product != null) paid(account, "Amazon", product);
            }
        }
        JsonObject answer = Backend.answer("ok", "Signed in");
        answer.add("client", client(account));
        return answer;
    }

    /** Paid for the product's resolution ("_uhd": 2160, else 1080) and period ("year": 365 days, else 30). */
    private static void paid(JsonObject account, String platform, String product) {
        account.addProperty("subscribed", 1);
        account.addProperty("platform_paid", platform);
        account.addProperty("max_res", product.endsWith("_uhd") ? 2160 : 1080);
        long days = product.startsWith("year") ? 365 : 30;
        account.addProperty("active_to", System.currentTimeMillis() + days * 24 * 3600 * 1000);
    }

    /** The account as the app's Client: everything but the password. */
    private static JsonObject client(JsonObject account) {
        JsonObject client = account.deepCopy();
        client.remove("password");
        return client;
    }

    /** The device of the request, known from now on if it was not. */
    private static JsonObject device(Backend b, JsonObject body) {
        long id = deviceId(body);
        return b.<Long, JsonObject>table("devices").computeIfAbsent(id, k -> {
            JsonObject device = new JsonObject();
            device.addProperty("id", k);
            return device;
        });
    }

    /** The "device_id" of a request, sent as a number or a string. */
    private static long deviceId(JsonObject body) {
        return Long.parseLong(body.get("device_id").getAsString());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
