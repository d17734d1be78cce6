// Stand-in for the Ximalaya open SDK's BatchAlbumList: the albums asked for by id, in the ids' order.
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

public class BatchAlbumList {

    private List<Album> albums;

    public List<Album> getAlbums() {
        return albums;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }
}
