// Stand-in for the Ximalaya open SDK's Album: an album of the catalog (filled by Gson from catalog.json).
package com.ximalaya.ting.android.opensdk.model.album;

public class Album {

    private long id;
    private String albumTitle;
    private Announcer announcer;
    private long playCount;
    private long includeTrackCount;
    private String coverUrlLarge;
    private long updatedAt;

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public long getPlayCount() {
        return playCount;
    }

    public long getIncludeTrackCount() {
        return includeTrackCount;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
