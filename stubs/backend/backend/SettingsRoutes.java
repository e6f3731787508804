package backend;

import com.google.gson.JsonObject;

/**
 * The settings area of the backend stand-in: deleting the account signed in on a device, and the
 * articles (privacy policy, terms of service) in each language, seeded from data/settings.json.
 */
final class SettingsRoutes {
    private SettingsRoutes() {}

    /** The language whose article is served when an article has no text in the asked language. */
    private static final String FALLBACK_LANGUAGE = "en";

    static void register(Backend b) {
        b.route("POST", "user/delete", r -> {
            long deviceId = r.body.get("deviceId").getAsLong();
            JsonObject account = b.account(deviceId);
            if (account == null) return Backend.answer("error", "No account is signed in on this device");
            String email = account.get("email").getAsString();
            b.<String, JsonObject>table("accounts").remove(email);
            // Every device the account was signed in on is signed out with it.
            for (JsonObject device : b.<Long, JsonObject>table("devices").values()) {
                if (device.has("account") && device.get("account").getAsString().equals(email)) {
                    device.remove("account");
                }
            }
            return Backend.answer("ok", "Account deleted");
        });

        b.route("POST", "article", r -> {
            String name = r.body.get("name").getAsString();
            String language = r.body.get("language").getAsString();
            if (!articles(b).has(name)) throw new IllegalArgumentException("No article named " + name);
            JsonObject article = articles(b).getAsJsonObject(name);
            JsonObject text = article.has(language) ? article.getAsJsonObject(language)
                    : article.getAsJsonObject(FALLBACK_LANGUAGE);
            JsonObject answer = text.deepCopy();
            answer.addProperty("name", name);
            return answer;
        });
    }

    /** The seeded articles: name to language code to the article's fields. */
    private static JsonObject articles(Backend b) {
        return (JsonObject) b.state.computeIfAbsent("articles",
                k -> b.data("settings.json").getAsJsonObject().getAsJsonObject("articles"));
    }
}
