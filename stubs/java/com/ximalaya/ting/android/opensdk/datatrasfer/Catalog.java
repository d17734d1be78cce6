// Stand-in for the Ximalaya open SDK's content server: the small catalog (stubs/resources/ximalaya/catalog.json,
// read through the class loader) that CommonRequest and XmDownloadManager answer from. Not an SDK type.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class Catalog {

    private static final Gson GSON = new Gson();
    private static JsonObject sRoot;

    private Catalog() {
    }

    /** Each track gets its album, announcer, cover and kind, and its download path becomes a real URL. */
    private static synchronized JsonObject root() {
        if (sRoot == null) {
            URL base = Catalog.class.getClassLoader().getResource("ximalaya/catalog.json");
            try (Reader reader = new InputStreamReader(base.openStream(), "UTF-8")) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement a : root.getAsJsonArray("albums")) {
                    JsonObject album = a.getAsJsonObject();
                    JsonArray tracks = album.getAsJsonArray("tracks");
                    album.addProperty("includeTrackCount", tracks.size());
                    JsonObject sub = new JsonObject();
                    sub.add("albumId", album.get("id"));
                    sub.add("albumTitle", album.get("albumTitle"));
                    sub.add("coverUrlLarge", album.get("coverUrlLarge"));
                    for (JsonElement t : tracks) {
                        JsonObject track = t.getAsJsonObject();
                        track.addProperty("kind", "track");
                        track.add("album", sub);
                        track.add("announcer", album.get("announcer"));
                        track.add("coverUrlLarge", album.get("coverUrlLarge"));
                        // Download paths are resolved against the catalog file's own location on
                        // the class path. Every track's downloadUrl therefore points at a file
                        // shipped beside it, where the SDK hands out remote URLs.
                        track.addProperty("downloadUrl",
                                new URL(base, track.get("downloadUrl").getAsString()).toString());
                    }
                }
                sRoot = root;
            } catch (IOException e) {
                throw new IllegalStateException("catalog unreadable", e);
            }
        }
        return sRoot;
    }

    static List<String> tagNames(String categoryId) {
        List<String> names = new ArrayList<>();
        JsonArray tags = root().getAsJsonObject("categories").getAsJsonArray(String.valueOf(categoryId));
        if (tags != null) {
            for (JsonElement tag : tags) {
                names.add(tag.getAsString());
            }
        }
        return names;
    }

    /** Albums of the category (all when categoryId is null), in catalog order. */
    static List<JsonObject> albums(String categoryId) {
        List<JsonObject> albums = new ArrayList<>();
        for (JsonElement a : root().getAsJsonArray("albums")) {
            if (categoryId == null || a.getAsJsonObject().get("categoryId").getAsString().equals(categoryId)) {
                albums.add(a.getAsJsonObject());
            }
        }
        return albums;
    }

    static JsonObject album(long id) {
        for (JsonObject album : albums(null)) {
            if (album.get("id").getAsLong() == id) {
                return album;
            }
        }
        return null;
    }

    static List<JsonObject> tracks(JsonObject album) {
        List<JsonObject> tracks = new ArrayList<>();
        for (JsonElement t : album.getAsJsonArray("tracks")) {
            tracks.add(t.getAsJsonObject());
        }
        return tracks;
    }

    static Album toAlbum(JsonObject album) {
        return GSON.fromJson(album, Album.class);
    }

    static Track toTrack(JsonObject track) {
        return GSON.fromJson(track, Track.class);
    }

    /** A fresh Track of the catalog, or null for an unknown id. */
    public static Track findTrack(long trackId) {
        for (JsonObject album : albums(null)) {
            for (JsonObject track : tracks(album)) {
                if (track.get("dataId").getAsLong() == trackId) {
                    return toTrack(track);
                }
            }
        }
        return null;
    }
}
