// Stand-in for the Ximalaya open SDK's TrackList: the tracks of an album, a page at a time.
package com.ximalaya.ting.android.opensdk.model.track;

public class TrackList extends CommonTrackList<Track> {
}
