package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The home area of the backend stand-in: the catalogue (playlists and their videos, seeded from
 * data/home.json), a playlist's videos page by page, a video's details, the legacy home data, and
 * the favourites (My List) with their removal. Favourites are kept per account, or per device for
 * a device no account is signed in on; each starts with the seeded "new_account_favorites".
 */
final class HomeRoutes {
    private HomeRoutes() {}

    static void register(Backend b) {
        JsonObject seed = b.data("home.json").getAsJsonObject();
        String cdn = seed.get("cdn").getAsString();
        JsonArray catalogue = seed.getAsJsonArray("playlists");

        // PlaylistReq: the general playlists from offset/count, each with its first videos.count
        // videos, and with statistic = 1 the catalogue's totals.
        b.route("POST", "playlists", r -> {
            JsonObject fields = r.body.getAsJsonObject("playlists_fields");
            JsonObject videoFields = r.body.getAsJsonObject("videos").getAsJsonObject("fields");
            int videoCount = r.body.getAsJsonObject("videos").get("count").getAsInt();
            JsonArray playlists = new JsonArray();
            if (r.body.get("general").getAsInt() == 1) {
                for (JsonElement p : slice(catalogue, r.body.get("offset").getAsInt(), r.body.get("count").getAsInt())) {
                    JsonObject playlist = p.getAsJsonObject();
                    JsonObject category = new JsonObject();
                    category.add("id", playlist.get("id"));
                    category.add("name", playlist.get("name"));
                    category.add("description", playlist.get("description"));
                    category.addProperty("videos_count", playlist.getAsJsonArray("videos").size());
                    category.add("pictures", pictures(cdn + "/playlists/" + playlist.get("id"), fields.getAsJsonArray("pictures")));
                    category.add("free", playlist.get("free"));
                    category.add("premium", playlist.get("premium"));
                    category.addProperty("duration", duration(playlist));
                    JsonArray videos = new JsonArray();
                    for (JsonElement v : slice(playlist.getAsJsonArray("videos"), 0, videoCount)) {
                        videos.add(video(cdn, playlist, v.getAsJsonObject(), videoFields.getAsJsonArray("pictures")));
                    }
                    category.add("videos", videos);
                    playlists.add(category);
                }
            }
            int totalVideos = 0;
            long totalDuration = 0;
            if (r.body.get("statistic").getAsInt() == 1) {
                for (JsonElement p : catalogue) {
                    totalVideos += p.getAsJsonObject().getAsJsonArray("videos").size();
                    totalDuration += duration(p.getAsJsonObject());
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", 0);
            answer.addProperty("total_playlists", catalogue.size());
            answer.addProperty("total_videos", totalVideos);
            answer.addProperty("total_duration", totalDuration);
            answer.add("playlists", playlists);
            answer.addProperty("device_id", r.body.get("device_id").getAsString());
            answer.add("language", r.body.get("language"));
            return answer;
        });

        b.route("GET", "playlists/{id}/videos", r -> {
            JsonObject playlist = playlist(catalogue, Integer.parseInt(r.path.get("id")));
            JsonArray sizes = new JsonArray();
            sizes.add(1280);
            JsonArray videos = new JsonArray();
            for (JsonElement v : slice(playlist.getAsJsonArray("videos"),
                    Integer.parseInt(r.query.get("offset")), Integer.parseInt(r.query.get("count")))) {
                videos.add(video(cdn, playlist, v.getAsJsonObject(), sizes));
            }
            JsonObject answer = new JsonObject();
            answer.add("videos", videos);
            return answer;
        });

        b.route("POST", "favorites/remove", r -> {
            long started = System.nanoTime();
            int videoId = r.body.get("video_id").getAsInt();
            favorites(b, seed, key(b, r.body.get("device_id").getAsLong())).remove(Integer.valueOf(videoId));
            JsonObject video = new JsonObject();
            video.addProperty("in_favorites", 0);
            video.addProperty("reaction", 0);
            JsonObject found = findVideo(catalogue, videoId);
            video.add("reactions_negative", found.get("reactions_negative"));
            video.add("reactions_positive", found.get("reactions_positive"));
            JsonObject time = new JsonObject();
            time.addProperty("total", (System.nanoTime() - started) / 1e9);
            JsonObject answer = new JsonObject();
            answer.add("time", time);
            answer.add("video", video);
            return answer;
        });

        // VideoInfoReq: the requested fields of the video; a video that is not free is locked, and
        // has no links, unless the account signed in on the device is subscribed.
        b.route("POST", "video/info", r -> {
            int id = r.body.get("id").getAsInt();
            long deviceId = r.body.get("device_id").getAsLong();
            JsonObject fields = r.body.getAsJsonObject("fields");
            JsonObject found = findVideo(catalogue, id);
            JsonObject account = b.account(deviceId);
            boolean subscribed = account != null && account.has("subscribed") && account.get("subscribed").getAsInt() == 1;
            int locked = found.get("free").getAsInt() == 0 && !subscribed ? 1 : 0;
            JsonObject video = new JsonObject();
            video.add("name", found.get("name"));
            video.add("description", found.get("description"));
            JsonObject links = new JsonObject();
            if (locked == 0) {
                for (JsonElement size : fields.getAsJsonArray("links")) {
                    String quality = size.getAsInt() == 0 ? "2160" : size.getAsString();
                    links.addProperty(size.getAsString(), cdn + "/videos/" + id + "/" + quality + ".m3u8");
                }
            }
            video.add("links", links);
            video.add("pictures", pictures(cdn + "/videos/" + id, fields.getAsJsonArray("pictures")));
            video.add("duration", found.get("duration"));
            video.addProperty("position", 0);
            video.add("reactions_positive", found.get("reactions_positive"));
            video.add("reactions_negative", found.get("reactions_negative"));
            video.addProperty("reaction", 0);
            video.addProperty("in_favorites", favorites(b, seed, key(b, deviceId)).contains(id) ? 1 : 0);
            video.add("free", found.get("free"));
            video.addProperty("locked", locked);
            JsonArray comments = r.body.get("comments").getAsInt() == 1 ? found.getAsJsonArray("comments") : new JsonArray();
            video.add("comments", comments);
            video.addProperty("commentsCount", comments.size());
            JsonObject answer = new JsonObject();
            answer.add("video", video);
            return answer;
        });

        // The legacy home data: premium playlists as slides, every playlist as a channel and as a
        // genre of posters, and the seeded actors.
        b.route("GET", "home", r -> {
            JsonArray slides = new JsonArray();
            JsonArray channels = new JsonArray();
            JsonArray genres = new JsonArray();
            for (JsonElement p : catalogue) {
                JsonObject playlist = p.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("id", playlist.get("id"));
                item.add("title", playlist.get("name"));
                item.addProperty("image", cdn + "/playlists/" + playlist.get("id") + "/1280.jpg");
                if (playlist.get("premium").getAsInt() == 1) slides.add(item);
                channels.add(item);
                JsonArray posters = new JsonArray();
                for (JsonElement v : playlist.getAsJsonArray("videos")) posters.add(poster(cdn, v.getAsJsonObject(), "title", "image"));
                JsonObject genre = new JsonObject();
                genre.add("id", playlist.get("id"));
                genre.add("title", playlist.get("name"));
                genre.add("posters", posters);
                genres.add(genre);
            }
            JsonObject answer = new JsonObject();
            answer.add("slides", slides);
            answer.add("channels", channels);
            answer.add("actors", seed.get("actors"));
            answer.add("genres", genres);
            return answer;
        });

        // The favourites of the account with this user id; none for an unknown one.
        b.route("GET", "legacy/favorites", r -> {
            JsonArray videos = new JsonArray();
            for (JsonObject account : b.<String, JsonObject>table("accounts").values()) {
                if (account.get("id").getAsString().equals(r.query.get("user_id"))) {
                    for (Integer id : favorites(b, seed, account.get("email").getAsString())) {
                        videos.add(poster(cdn, findVideo(catalogue, id), "name", "picture"));
                    }
                }
            }
            JsonObject favorites = new JsonObject();
            favorites.add("videos", videos);
            JsonObject answer = new JsonObject();
            answer.add("favorites", favorites);
            return answer;
        });
    }

    /** Whose favourites a device's requests work on: its account's, or the device's own. */
    private static String key(Backend b, long deviceId) {
        JsonObject account = b.account(deviceId);
        return account != null ? account.get("email").getAsString() : "device:" + deviceId;
    }

    private static List<Integer> favorites(Backend b, JsonObject seed, String key) {
        return b.<String, List<Integer>>table("favorites").computeIfAbsent(key, k -> {
            List<Integer> favorites = new CopyOnWriteArrayList<>();
            for (JsonElement id : seed.getAsJsonArray("new_account_favorites")) favorites.add(id.getAsInt());
            return favorites;
        });
    }

    private static JsonArray slice(JsonArray all, int offset, int count) {
        JsonArray part = new JsonArray();
        for (int i = offset; i < all.size() && i - offset < count; i++) part.add(all.get(i));
        return part;
    }

    private static long duration(JsonObject playlist) {
        long duration = 0;
        for (JsonElement v : playlist.getAsJsonArray("videos")) duration += v.getAsJsonObject().get("duration").getAsLong();
        return duration;
    }

    private static JsonObject pictures(String base, JsonArray sizes) {
        JsonObject pictures = new JsonObject();
        for (JsonElement size : sizes) pictures.addProperty(size.getAsString(), base + "/" + size.getAsString() + ".jpg");
        return pictures;
    }

    private static JsonObject video(String cdn, JsonObject playlist, JsonObject v, JsonArray pictureSizes) {
        JsonObject video = new JsonObject();
        video.add("id", v.get("id"));
        video.add("categoryId", playlist.get("id"));
        video.add("name", v.get("name"));
        video.add("duration", v.get("duration"));
        video.add("hdr", v.get("hdr"));
        video.add("free", v.get("free"));
        video.add("description", v.get("description"));
        video.add("pictures", pictures(cdn + "/videos/" + v.get("id"), pictureSizes));
        video.addProperty("position", 0);
        video.addProperty("url", cdn + "/videos/" + v.get("id"));
        return video;
    }

    /** A video as a legacy poster, under the given names for its title and picture. */
    private static JsonObject poster(String cdn, JsonObject v, String titleName, String imageName) {
        JsonObject poster = new JsonObject();
        poster.add("id", v.get("id"));
        poster.add(titleName, v.get("name"));
        poster.addProperty(imageName, cdn + "/videos/" + v.get("id") + "/1280.jpg");
        poster.add("duration", v.get("duration"));
        poster.addProperty("position", 0);
        return poster;
    }

    private static JsonObject playlist(JsonArray catalogue, int id) {
        for (JsonElement p : catalogue) {
            if (p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        }
        throw new IllegalArgumentException("No playlist " + id);
    }

    private static JsonObject findVideo(JsonArray catalogue, int id) {
        for (JsonElement p : catalogue) {
            for (JsonElement v : p.getAsJsonObject().getAsJsonArray("videos")) {
                if (v.getAsJsonObject().get("id").getAsInt() == id) return v.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No video " + id);
    }
}
