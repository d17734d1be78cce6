// Stand-in for the Ximalaya open SDK's CommonRequest: answers the content queries the app makes from the
// shipped Catalog (category and tag filter, "q" title search, "ids" batches, album tracks, 20 a page) and
// delivers every answer on the main thread; an unknown album or id, or no network, gives onError.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.LastPlayTrackList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.litepal.LitePalApplication;

public class CommonRequest {

    private static final int ERROR_NOT_FOUND = 404;
    /**
     * Pages here always hold 20 items and a request's count parameter is ignored, whereas the
     * Ximalaya open API takes count to set the page size.
     */
    private static final int PAGE_SIZE = 20;

    public static void getTags(Map<String, String> params, IDataCallBack<TagList> callBack) {
        List<Tag> tags = new ArrayList<>();
        for (String name : Catalog.tagNames(params.get("category_id"))) {
            Tag tag = new Tag();
            tag.setTagName(name);
            tags.add(tag);
        }
        TagList result = new TagList();
        result.setTagList(tags);
        success(callBack, result);
    }

    /** calc_dimension 2 sorts newest first, any other value (1 hot, 3 most played) by play count. */
    public static void getAlbumList(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        String tagName = params.get("tag_name");
        List<Album> albums = new ArrayList<>();
        for (JsonObject album : Catalog.albums(params.get("category_id"))) {
            if (tagName == null || album.getAsJsonArray("tagNames").contains(new JsonPrimitive(tagName))) {
                albums.add(Catalog.toAlbum(album));
            }
        }
        final boolean newest = "2".equals(params.get("calc_dimension"));
        Collections.sort(albums, new Comparator<Album>() {
            @Override
            public int compare(Album a, Album b) {
                return newest ? Long.compare(b.getUpdatedAt(), a.getUpdatedAt())
                        : Long.compare(b.getPlayCount(), a.getPlayCount());
            }
        });
        AlbumList result = new AlbumList();
        result.setAlbums(page(albums, page(params)));
        result.setTotalPage(totalPage(albums.size()));
        success(callBack, result);
    }

    public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
        List<Album> albums = new ArrayList<>();
        for (JsonObject album : Catalog.albums(params.get("category_id"))) {
            if (matches(album.get("albumTitle").getAsString(), params.get("q"))) {
                albums.add(Catalog.toAlbum(album));
            }
        }
        SearchAlbumList result = new SearchAlbumList();
        result.setAlbums(page(albums, page(params)));
        result.setTotalPage(totalPage(albums.size()));
        success(callBack, result);
    }

    public static void getBatch(Map<String, String> params, IDataCallBack<BatchAlbumList> callBack) {
        List<Album> albums = new ArrayList<>();
        for (long id : ids(params)) {
            JsonObject album = Catalog.album(id);
            if (album == null) {
                error(callBack, "unknown album id " + id);
                return;
            }
            albums.add(Catalog.toAlbum(album));
        }
        BatchAlbumList result = new BatchAlbumList();
        result.setAlbums(albums);
        success(callBack, result);
    }

    /**
     * The sort parameter is ignored, so tracks always come in catalog order, unlike the API, where
     * sort=desc reverses them.
     */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        JsonObject album = Catalog.album(Long.parseLong(params.get("album_id")));
        if (album == null) {
            error(callBack, "unknown album id " + params.get("album_id"));
            return;
        }
        success(callBack, fill(new TrackList(), Catalog.tracks(album), page(params)));
    }

    public static void getSearchedTracks(Map<String, String> params, IDataCallBack<SearchTrackList> callBack) {
        List<JsonObject> tracks = new ArrayList<>();
        for (JsonObject album : Catalog.albums(params.get("category_id"))) {
            for (JsonObject track : Catalog.tracks(album)) {
                if (matches(track.get("trackTitle").getAsString(), params.get("q"))) {
                    tracks.add(track);
                }
            }
        }
        success(callBack, fill(new SearchTrackList(), tracks, page(params)));
    }

    /** The page of the album's tracks that holds track_id. */
    public static void getLastPlayTracks(Map<String, String> params, IDataCallBack<LastPlayTrackList> callBack) {
        JsonObject album = Catalog.album(Long.parseLong(params.get("album_id")));
        List<JsonObject> tracks = album == null ? new ArrayList<JsonObject>() : Catalog.tracks(album);
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).get("dataId").getAsString().equals(params.get("track_id"))) {
                success(callBack, fill(new LastPlayTrackList(), tracks, i / PAGE_SIZE + 1));
                return;
            }
        }
        error(callBack, "unknown album or track " + params.get("album_id") + "/" + params.get("track_id"));
    }

    public static void getBatchTracks(Map<String, String> params, IDataCallBack<BatchTrackList> callBack) {
        List<Track> tracks = new ArrayList<>();
        for (long id : ids(params)) {
            Track track = Catalog.findTrack(id);
            if (track == null) {
                error(callBack, "unknown track id " + id);
                return;
            }
            tracks.add(track);
        }
        BatchTrackList result = new BatchTrackList();
        result.setTracks(tracks);
        success(callBack, result);
    }

    /** The comma list in "ids"; a trailing comma (or any empty item) is skipped. */
    private static List<Long> ids(Map<String, String> params) {
        List<Long> ids = new ArrayList<>();
        for (String id : params.get("ids").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.parseLong(id.trim()));
            }
        }
        return ids;
    }

    private static boolean matches(String title, String q) {
        return q != null && title.toLowerCase().contains(q.trim().toLowerCase());
    }

    private static int page(Map<String, String> params) {
        String page = params.get("page");
        return page == null ? 1 : Integer.parseInt(page);
    }

    private static int totalPage(int count) {
        return (count + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        if (from < 0 || from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static <L extends CommonTrackList<Track>> L fill(L result, List<JsonObject> all, int page) {
        List<Track> tracks = new ArrayList<>();
        for (JsonObject track : page(all, page)) {
            tracks.add(Catalog.toTrack(track));
        }
        result.setTracks(tracks);
        result.setTotalPage(totalPage(all.size()));
        return result;
    }

    private static <T> void success(final IDataCallBack<T> callBack, final T result) {
        if (!isNetworkAvailable()) {
            error(callBack, "network not available");
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    /** Like the SDK, a request fails when the device has no network. */
    private static boolean isNetworkAvailable() {
        Context context = LitePalApplication.getContext();
        NetworkInfo info = context == null ? null : ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return context == null || info != null && info.isConnected();
    }

    private static void error(final IDataCallBack<?> callBack, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(ERROR_NOT_FOUND, message);
            }
        });
    }
}
