/*
 * Lists the downloaded tracks of one album and plays them through the shared XmPlayerManager.
 * onCreate reads the album id and name from the intent extras and, for a positive id, starts
 * LoadDataTask. That task reads the stored download rows in the background and fills mPlayList
 * with one Track per non-null row; the adapter then receives the row list itself. A row tap passes
 * its position straight to playList, so mPlayList and the adapter list are used as parallel lists,
 * and the per-row delete removes the same index from both. The right button opens TrackActivity
 * for the same album.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.download.XmlyDownloadManager;
import net.cybelia.baby.litepal.DownloadTrackData;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.DateTimeUtils;
import net.cybelia.baby.util.DownloadUtils;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NormalUtils;

public class DownloadTrackActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The album whose downloads are shown. It is -1 when the extra is absent, and any value of
     * zero or below makes onCreate close the screen.
     */
    private long mAlbumId;
    private String mAlbumTitle;
    private ImageButton mBtnRight, mBtnBack;
    private TextView mTextTitle, mTextHint;
    private ListView mListView;
    private View mProgress;
    private XmPlayerManager mPlayerManager;
    /**
     * The tracks handed to the player. onPreExecute creates or clears it and doInBackground fills
     * it, and index i is meant to match adapter row i.
     */
    private List<Track> mPlayList;
    private DownloadTrackAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_track);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mListView = (ListView) findViewById(R.id.listView);
        mTextHint = (TextView) findViewById(R.id.textHint);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setImageResource(R.drawable.ic_statusbar_album);
        mProgress = findViewById(R.id.progress);
        mPlayerManager = XmPlayerManager.getInstance(getBaseContext());
        mBtnBack.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // The -1 default makes a missing extra fail the > 0 check below; the title is still
            // set on that path before finish.
            mAlbumId = intent.getLongExtra("extra_album_id", -1);
            mAlbumTitle = intent.getStringExtra("extra_album_name");
            mTextTitle.setText(mAlbumTitle);
            if (mAlbumId > 0) {
                loadData();
            } else {
                toast(R.string.open_failure);
                finish();
            }
        } else {
            toast(R.string.open_failure);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadData() {
        new LoadDataTask().execute();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            TrackActivity.open(this, mAlbumId, mAlbumTitle);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playTrack(position);
    }

    /**
     * Replaces the player's queue with the whole downloaded list and starts at index, so playback
     * can move on to later rows; the row index is used unchanged as the queue index.
     */
    private void playTrack(int index) {
        mPlayerManager.playList(mPlayList, index);
        PlayerActivity.open(this);
    }

    /**
     * Builds the intent that onCreate expects; the extra keys here must match the ones read there.
     */
    public static void open(Context context, long albumId, String albumName) {
        Intent intent = new Intent(context, DownloadTrackActivity.class);
        intent.putExtra("extra_album_id", albumId);
        intent.putExtra("extra_album_name", albumName);
        context.startActivity(intent);
    }


    /**
     * Binds DownloadTrackData rows. It keeps the list it is given, not a copy, so remove changes
     * the list LoadDataTask returned, and a null list counts as empty.
     */
    private class DownloadTrackAdapter extends BaseAdapter {
        private List<DownloadTrackData> mAllData;

        public DownloadTrackAdapter(List<DownloadTrackData> data) {
            mAllData = data;
        }

        @Override
        public int getCount() {
            if (mAllData == null) {
                return 0;
            }
            return mAllData.size();
        }

        /**
         * List.remove(Object) drops the first equal element and reports whether it found one; a
         * null list or null data returns false.
         */
        public boolean remove(DownloadTrackData data){
            if (mAllData != null && data != null) return mAllData.remove(data);
            return false;
        }

        /**
         * A bounds-checked lookup that returns null instead of throwing for an out-of-range
         * position; getView then binds nothing.
         */
        public DownloadTrackData get(int position) {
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
            // The position doubles as the id, so the ids of later rows shift after a delete.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new view has its children looked up once and cached in a
            // ViewHolder tag, and a reused view reads that tag back.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.download_track_item, parent, false);
                holder = new ViewHolder();
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                holder.textUpdateAt = (TextView) convertView.findViewById(R.id.textUpdateAt);
                holder.textAnnouncer = (TextView) convertView.findViewById(R.id.textAnnouncer);
                holder.textPlayCount = (TextView) convertView.findViewById(R.id.textPlayCount);
                holder.textDuration = (TextView) convertView.findViewById(R.id.textDuration);
                holder.textFavorites = (TextView) convertView.findViewById(R.id.textFavorites);
                holder.textDelete = (TextView) convertView.findViewById(R.id.textDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DownloadTrackData data = get(position);
            if (data != null) {
                holder.textTitle.setText(data.getTrackName());
                String author = getString(R.string.author_format, data.getAnnouncer());
                holder.textAnnouncer.setText(author);
                String updatedAt = DateTimeUtils.getTimeInterval(getBaseContext(), data.getUpdatedAt());
                holder.textUpdateAt.setText(updatedAt);
                // The relative update time is computed and set, but the field is then hidden.
                holder.textUpdateAt.setVisibility(View.GONE);
                GlideDisplayUtils.display(getBaseContext(), holder.imgIcon, data.getCover());
                String playAmount = NormalUtils.formatNumber(getBaseContext(), data.getPlayCount());
                holder.textPlayCount.setText(playAmount);
                // getDuration() is multiplied by 1000 before formatDuration, so a stored 125 is
                // passed as 125000.
                String duration = DateTimeUtils.formatDuration(data.getDuration() * 1000);
                holder.textDuration.setText(duration);
                holder.textFavorites.setText(String.valueOf(data.getFavoritesCount()));
                // A new listener is set on every bind, so a recycled row's delete button acts on
                // the row it now shows, which is captured in the final data.
                holder.textDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The in-memory lists change only when clearDownloadedTrack returns true;
                        // on false nothing is removed and no toast appears.
                        if (DownloadUtils.clearDownloadedTrack(data.getAlbumId(), data.getTrackId(), data.getDuration())) {
                            // The play list entry goes with the row, so row indexes keep selecting
                            // the matching track.
                            mPlayList.remove(mAllData.indexOf(data));
                            boolean result = mAdapter.remove(data);
                            if (result) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // When the last row goes, the screen switches to the same empty hint
                            // the loader shows when there is no data.
                            if (mAdapter.getCount() == 0) {
                                mTextHint.setText(R.string.no_data);
                                mTextHint.setVisibility(View.VISIBLE);
                                mListView.setVisibility(View.GONE);
                            }
                            toast(R.string.delete_success);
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
            private TextView textDelete;
        }
    }

    /**
     * Loads the rows and builds the play list. The list and hint views are updated in onPreExecute
     * and onPostExecute, and the storage reads happen in doInBackground.
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, List<DownloadTrackData>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress.setVisibility(View.VISIBLE);
            mTextHint.setVisibility(View.GONE);
            // Resetting here keeps a repeated load from appending to tracks left over from an
            // earlier one.
            if (mPlayList != null) {
                mPlayList.clear();
            } else {
                mPlayList = new ArrayList<>();
            }
        }

        @Override
        protected List<DownloadTrackData> doInBackground(Void... params) {
            // getDownloadInfo is called with true for each row. Its result is added without a null
            // check, so mPlayList gets exactly one entry per non-null row.
            List<DownloadTrackData> result = DownloadUtils.getDownloadTrackByAlbumId(mAlbumId);
            if (result != null) {
                for (DownloadTrackData data : result) {
                    if (data != null) {
                        Track track = XmlyDownloadManager.getDownloadInfo(data.getTrackId(), true);
                        mPlayList.add(track);
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<DownloadTrackData> list) {
            super.onPostExecute(list);
            // A null or empty list takes the hint branch; otherwise a new adapter replaces any
            // earlier one.
            if (!NormalUtils.isEmpty(list)) {
                mAdapter = new DownloadTrackAdapter(list);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            // The spinner is hidden on both branches.
            mProgress.setVisibility(View.GONE);
        }
    }
}
