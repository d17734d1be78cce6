// Stand-in for the Ximalaya open SDK's LastPlayTrackList: the page of an album's tracks that holds the last played track.
package com.ximalaya.ting.android.opensdk.model.track;

public class LastPlayTrackList extends CommonTrackList<Track> {
}
