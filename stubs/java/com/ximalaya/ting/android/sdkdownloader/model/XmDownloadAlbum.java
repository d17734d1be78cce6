// Stand-in for the Ximalaya downloader's XmDownloadAlbum: an album with downloaded tracks.
package com.ximalaya.ting.android.sdkdownloader.model;

public class XmDownloadAlbum {

    private final long albumId;
    private final String albumTitle;
    private final String coverUrlLarge;
    private final int trackCount;

    public XmDownloadAlbum(long albumId, String albumTitle, String coverUrlLarge, int trackCount) {
        this.albumId = albumId;
        this.albumTitle = albumTitle;
        this.coverUrlLarge = coverUrlLarge;
        this.trackCount = trackCount;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public int getTrackCount() {
        return trackCount;
    }
}
