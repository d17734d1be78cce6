// Stand-in for the Ximalaya open SDK's BatchTrackList: the tracks asked for by id, in the ids' order.
package com.ximalaya.ting.android.opensdk.model.track;

public class BatchTrackList extends CommonTrackList<Track> {
}
