// Stand-in for the Ximalaya open SDK's SearchTrackList: the tracks whose title holds the search word, a page at a time.
package com.ximalaya.ting.android.opensdk.model.track;

public class SearchTrackList extends CommonTrackList<Track> {
}
