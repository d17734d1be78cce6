/*
 * Shows the locally stored favorite tracks. It lets the user play them, download a track or delete
 * its download, and remove one favorite with a long press or all of them with the right button.
 * LoadDataTask reads the Favorites rows in the background and builds the adapter; onPostExecute
 * then calls loadTracks. loadTracks sends every track id in one batch request and stores the
 * returned Track list in mAllTrack for the player. A tap plays mAllTrack from the tapped row's
 * position, so the rows and mAllTrack are used as parallel lists, and deletions remove the same
 * position from both. Until the batch reply arrives mAllTrack is null, and a tap then shows the
 * play error toast.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.cybelia.baby.R;
import net.cybelia.baby.download.XmlyDownloadManager;
import net.cybelia.baby.litepal.Favorites;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.DateTimeUtils;
import net.cybelia.baby.util.DownloadUtils;
import net.cybelia.baby.util.FavoritesUtils;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.NormalUtils;

public class FavoritesActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ImageButton mBtnBack;
    private TextView mTextTitle, mTextHint;
    private ListView mListView;
    private View mProgress;
    private XmPlayerManager mPlayerManager;
    /**
     * Tracks from the batch request. It is assigned only in onSuccess with a non-null reply, and
     * stays null until then or after an error.
     */
    private List<Track> mAllTrack;
    private FavoritesAdapter mAdapter;
    /**
     * The delete-all button. It is visible only while the list has rows, since it is hidden on
     * both the empty load and the last delete.
     */
    private ImageButton mBtnRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mListView = (ListView) findViewById(R.id.listView);
        mTextHint = (TextView) findViewById(R.id.textHint);
        mProgress = findViewById(R.id.progress);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setImageResource(R.drawable.ic_statusbar_delete);
        mBtnRight.setOnClickListener(this);
        mPlayerManager = XmPlayerManager.getInstance(getBaseContext());
        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.my_like);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadData() {
        new LoadDataTask().execute();
    }

    /**
     * Returns at once when there is no adapter, which onPostExecute creates only for a non-empty
     * list. Ids are joined with a trailing comma, so ids 11 and 22 give "11,22,", and the result
     * is sent under the ids key.
     */
    private void loadTracks() {
        if (mAdapter != null) {
            final StringBuffer ids = new StringBuffer();
            Iterator<Favorites> iterator = mAdapter.iterator();
            // iterator() returns null when the adapter holds a null list, which leaves ids empty.
            if (iterator != null) {
                while (iterator.hasNext()) {
                    Favorites favorites = iterator.next();
                    if (favorites != null) {
                        ids.append(favorites.getTrackId());
                        ids.append(",");
                    }
                }
            }
            Map<String, String> params = new HashMap<>();
            params.put("ids", ids.toString());
            // The reply arrives through a callback. onError does nothing, so mAllTrack keeps its
            // previous value and playTracks reports a play error while it is null.
            CommonRequest.getBatchTracks(params, new IDataCallBack<BatchTrackList>() {
                @Override
                public void onSuccess(BatchTrackList batchTrackList) {
                    if (batchTrackList != null) {
                        mAllTrack = batchTrackList.getTracks();
                    }
                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            // A null favorite with position -1 selects delete-all mode in the shared dialog.
            displayDeleteFavoritesDialog(null, -1);
        }
    }

    /**
     * One dialog serves both modes: a non-null favorite deletes that track's entry and null
     * deletes every entry. The message resource is chosen by the mode, and position is used only
     * in single-delete mode to keep mAllTrack aligned.
     */
    private void displayDeleteFavoritesDialog(final Favorites favorites, final int position) {
        showDialog(R.string.friend_hint,
                favorites != null ? R.string.delete_the_data_message : R.string.delete_all_data_message,
                R.string.cancel, R.string.ok,
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mAdapter != null) {
                            // -1 is passed as the track id for delete-all. The in-memory lists
                            // change only when deleteFavorites returns true; otherwise the failure
                            // toast is shown.
                            boolean result = FavoritesUtils.deleteFavorites(favorites != null ? favorites.getTrackId() : -1);
                            if (result) {
                                if (favorites != null) {
                                    if (mAdapter.remove(favorites)) {
                                        mAdapter.notifyDataSetChanged();
                                        // The same position is dropped from mAllTrack only after
                                        // the adapter removal succeeded and only if it is in
                                        // range, so rows and tracks stay index-aligned. For
                                        // example, deleting row 3 removes mAllTrack[3].
                                        if (mAllTrack != null && position >= 0 && position < mAllTrack.size()) {
                                            mAllTrack.remove(position);
                                        }
                                    }
                                } else {
                                    // Delete-all empties both the adapter list and mAllTrack, so a
                                    // later tap cannot play a stale queue.
                                    mAdapter.clear();
                                    mAdapter.notifyDataSetChanged();
                                    if (mAllTrack != null) mAllTrack.clear();
                                }
                                // The empty state also hides the delete-all button, since nothing
                                // is left to remove.
                                if (mAdapter.getCount() == 0) {
                                    mTextHint.setText(R.string.no_data);
                                    mTextHint.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                    mBtnRight.setVisibility(View.GONE);
                                }
                                toast(R.string.delete_success);
                            } else {
                                toast(R.string.delete_failure);
                            }
                        } else {
                            toast(R.string.delete_failure);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Play is attempted only while connected; otherwise the user gets the no-network toast.
        if (NetworkUtils.isConnected(getBaseContext())) {
            playTracks(position);
        } else {
            toast(R.string.no_network);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true below consumes the long press, so no item click follows it. A position
        // with no row opens no dialog.
        if (mAdapter != null) {
            final Favorites favorites = mAdapter.get(position);
            if (favorites != null) {
                displayDeleteFavoritesDialog(favorites, position);
            }
        }
        return true;
    }

    private void playTracks(int position) {
        // This checks only that tracks have loaded; the row position is passed to playList
        // unchanged.
        if (mAllTrack != null && mAllTrack.size() > 0) {
            mPlayerManager.playList(mAllTrack, position);
            PlayerActivity.open(this);
        } else {
            toast(R.string.play_error);
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, FavoritesActivity.class);
        context.startActivity(intent);
    }


    /**
     * Binds Favorites rows from the list it is given, not a copy, so remove and clear change the
     * list LoadDataTask returned. A null list counts as empty.
     */
    private class FavoritesAdapter extends BaseAdapter {
        private List<Favorites> mAllData;

        public FavoritesAdapter(List<Favorites> data) {
            mAllData = data;
        }

        /**
         * loadTracks walks this iterator to collect ids; it is null when the list is null.
         */
        public Iterator<Favorites> iterator() {
            return mAllData != null ? mAllData.iterator() : null;
        }

        @Override
        public int getCount() {
            if (mAllData == null) {
                return 0;
            }
            return mAllData.size();
        }

        public boolean remove(Favorites favorites) {
            if (mAllData != null && favorites != null) return mAllData.remove(favorites);
            return false;
        }

        public void clear(){
            if (mAllData != null) mAllData.clear();
        }

        public Favorites get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // As in other recycled rows, children are looked up once per new view and cached in
            // the ViewHolder tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.favorites_item, parent, false);
                holder = new ViewHolder();
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                holder.textUpdateAt = (TextView) convertView.findViewById(R.id.textUpdateAt);
                holder.textAnnouncer = (TextView) convertView.findViewById(R.id.textAnnouncer);
                holder.textPlayCount = (TextView) convertView.findViewById(R.id.textPlayCount);
                holder.textDuration = (TextView) convertView.findViewById(R.id.textDuration);
                holder.textFavorites = (TextView) convertView.findViewById(R.id.textFavorites);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                holder.textDownload = (TextView) convertView.findViewById(R.id.textDownload);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Favorites data = get(position);
            if (data != null) {
                final long trackId = data.getTrackId();
                holder.textTitle.setText(data.getTrackName());
                String author = getString(R.string.author_format, data.getAnnouncer());
                holder.textAnnouncer.setText(author);
                String updatedAt = DateTimeUtils.getTimeInterval(getBaseContext(), data.getUpdatedAt());
                holder.textUpdateAt.setText(updatedAt);
                holder.textUpdateAt.setVisibility(View.GONE);
                GlideDisplayUtils.display(getBaseContext(), holder.imgIcon, data.getCover());
                String playAmount = NormalUtils.formatNumber(getBaseContext(), data.getPlayCount());
                holder.textPlayCount.setText(playAmount);
                // getDuration() is multiplied by 1000 before formatDuration, so a stored 125 is
                // passed as 125000.
                String duration = DateTimeUtils.formatDuration(data.getDuration() * 1000);
                holder.textDuration.setText(duration);
                holder.textFavorites.setText(String.valueOf(data.getFavoritesCount()));
                // Download state is read on every bind, so the notifyDataSetChanged calls after a
                // delete or a finished download redraw the icon with the new state.
                final boolean downloaded = XmlyDownloadManager.isDownload(trackId);
                holder.textDownload.setCompoundDrawablesWithIntrinsicBounds(
                        downloaded ? R.drawable.ic_track_delete : R.drawable.ic_track_download, 0, 0, 0);
                // The download control shows only its icon, so its text is cleared.
                holder.textDownload.setText("");
                // The bar is captured in a final local so the download callbacks update this row's
                // bar.
                final ProgressBar progressBar = holder.progressBar;
                // The bar is reset to hidden on each bind, because a recycled view may still show
                // the bar from another row.
                progressBar.setVisibility(View.GONE);
                holder.textDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // downloaded is the state at bind time, so one tap deletes an existing
                        // download and a tap on any other row starts one.
                        if (downloaded) {
                            boolean result = DownloadUtils.clearDownloadedTrack(data.getAlbumId(), trackId, data.getDuration());
                            if (result) {
                                // Rebinding rereads isDownload, which switches this row's icon
                                // back to the download icon.
                                mAdapter.notifyDataSetChanged();
                                toast(R.string.delete_success);
                            }
                        } else {
                            // begin shows the bar, and fail hides it and toasts. success does not
                            // hide the bar itself; the notifyDataSetChanged rebind sets it to
                            // GONE.
                            XmlyDownloadManager.downloadSingleTrack(trackId, new IDoSomethingProgress<AddDownloadException>() {
                                @Override
                                public void begin() {
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void fail(AddDownloadException e) {
                                    progressBar.setVisibility(View.GONE);
                                    toast(R.string.download_failure);
                                }

                                @Override
                                public void success() {
                                    toast(R.string.download_success);
                                    mAdapter.notifyDataSetChanged();
                                    // The favorite's data is recorded as a download after the list
                                    // refresh is requested.
                                    DownloadUtils.addDownload(data);
                                }
                            });
                        }
                    }
                });
            }
            return convertView;
        }

        private class ViewHolder {
            private ImageView imgIcon;
            private TextView textTitle;
            private TextView textUpdateAt;
            private TextView textAnnouncer;
            private TextView textPlayCount;
            private TextView textDuration;
            private TextView textFavorites;
            private ProgressBar progressBar;
            private TextView textDownload;
        }
    }

    /**
     * Loads all favorites. The spinner and hint are handled in onPreExecute and onPostExecute, and
     * the storage read happens in doInBackground.
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, List<Favorites>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
        }

        @Override
        protected List<Favorites> doInBackground(Void... params) {
            return FavoritesUtils.getAllFavorites();
        }

        @Override
        protected void onPostExecute(List<Favorites> list) {
            super.onPostExecute(list);
            // A null or empty list takes the hint branch and hides the delete-all button;
            // otherwise a new adapter is installed.
            if (!NormalUtils.isEmpty(list)) {
                mAdapter = new FavoritesAdapter(list);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
                mBtnRight.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mBtnRight.setVisibility(View.GONE);
            }
            // loadTracks runs on both branches and returns at once when no adapter was created, so
            // the batch request is sent only for a non-empty list.
            loadTracks();
            mProgress.setVisibility(View.GONE);
        }
    }
}
