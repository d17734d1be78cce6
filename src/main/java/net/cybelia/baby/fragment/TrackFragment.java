/*
 * Shows a paged list of Ximalaya tracks, either one album's tracks or the results of a keyword
 * search in a category, chosen by the arguments one of the two setArguments overloads stores
 * before the view is built. onCreateView reads those arguments, registers a player listener and
 * asks for page 1; each SDK callback wraps its response in MyTrackList and hands it to
 * displayTrackList, which appends to mAllData and decides whether more pages remain. Stopping a
 * scroll at the loading footer requests the next page, guarded by mLoading and mAlsoHasData. Rows
 * show a wave flag for the playing track plus download and favorite toggles, and a click queues
 * all loaded tracks in the player.
 */
package net.cybelia.baby.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.baby.R;
import net.cybelia.baby.activity.PlayerActivity;
import net.cybelia.baby.download.XmlyDownloadManager;
import net.cybelia.baby.util.DateTimeUtils;
import net.cybelia.baby.util.DownloadUtils;
import net.cybelia.baby.util.FavoritesUtils;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.PlayManager;

/**
 * Acts as its own item-click and scroll listener, so paging and playback both run through this
 * fragment's shared fields rather than through separate objects.
 */
public class TrackFragment extends AbstractFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * The activity's base context, used for the player manager, the utility lookups and toasts; it
     * is set in onCreateView, so nothing that reads it may run before that.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ListView mListView;
    private TextView mTextHint;
    private View mProgress;
    private TrackAdapter mAdapter;
    /**
     * Single backing list for the adapter and for the player queue, so an adapter position is also
     * the index into the playlist handed to playList.
     */
    private List<Track> mAllData;
    private String mAction; // 请求类型
    private long mAlbumId = 0; // 专辑ID
    private long mCategoryId= 0; // 分类ID
    private String mKeyword;
    /**
     * One-based number of the page most recently requested: the scroll handler raises it before a
     * request and loadFailed lowers it again after an error.
     */
    private int mPage = 1;
    /**
     * Starts true so the first bottom stop may page; displayTrackList resets it from each response
     * by comparing mPage with the reported total.
     */
    private boolean mAlsoHasData = true;
    /** True while a page request is out, so that the scroll handler asks for no other page. */
    private boolean mLoading = false;
    private XmPlayerManager mXmPlayerManager;

    /**
     * 获取指定专辑的声音
     */
    private IDataCallBack<TrackList> mGetTracksCallBack = new IDataCallBack<TrackList>() {

        @Override
        public void onSuccess(TrackList response) {
            // Both response types are wrapped the same way, so album loads and searches share one
            // display path.
            MyTrackList data = new MyTrackList(response);
            displayTrackList(data);
        }

        @Override
        public void onError(int code, String message) {
            // Any error code is handled alike: the page counter is wound back and the spinner or
            // hint updated.
            loadFailed();
        }
    };

    /**
     * 搜索声音
     */
    private IDataCallBack<SearchTrackList> mGetSearchedTracksCallBack = new IDataCallBack<SearchTrackList>() {
        @Override
        public void onSuccess(SearchTrackList searchTrackList) {
            MyTrackList data = new MyTrackList(searchTrackList);
            displayTrackList(data);
        }

        @Override
        public void onError(int code, String msg) {
            loadFailed();
        }
    };

    /**
     * Only start, pause, stop and sound switch redraw the list, which is what moves the wave flag
     * to the new current row or freezes it; buffering and progress events change nothing shown
     * here.
     */
    private IXmPlayerStatusListener mXmPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPlayPause() {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPlayStop() {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSoundPlayComplete() {

        }

        @Override
        public void onSoundPrepared() {

        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public void onBufferProgress(int percent) {

        }

        @Override
        public void onPlayProgress(int currPos, int duration) {

        }

        @Override
        public boolean onError(XmPlayerException e) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 保持对象
        mLayoutInflater = inflater;
        // 创建视图
        View view = inflater.inflate(R.layout.fragment_track, container, false);
        // 上下文
        mContext = getActivity().getBaseContext();
        // 获取控件
        mListView = (ListView) view.findViewById(R.id.listView);
        mTextHint = (TextView) view.findViewById(R.id.textHint);
        // The footer spinner is inflated against the list for layout params but not attached; it
        // is added as a footer before setAdapter, and removing it later is how the end of data is
        // shown.
        mProgress = inflater.inflate(R.layout.custom_progress_color, mListView, false);
        // 创建适配器
        mAdapter = new TrackAdapter();
        // 设置列表尾
        mListView.addFooterView(mProgress);
        // 设置适配器
        mListView.setAdapter(mAdapter);
        // 设置列表点击事件
        mListView.setOnItemClickListener(this);
        // 设置滚动事件
        mListView.setOnScrollListener(this);
        // 播放器管理器
        mXmPlayerManager = XmPlayerManager.getInstance(mContext);
        // 添加播放器状态监听器
        mXmPlayerManager.addPlayerStatusListener(mXmPlayerStatusListener);

        // 获取参数
        Bundle bundle = getArguments();
        // Without arguments mAction stays null, and loadData then matches neither action and sends
        // no request.
        if (bundle != null) {
            mAction = bundle.getString("extra_action");
            // These keys and action strings must match the ones the setArguments overloads write.
            if ("net.cybelia.baby.action.ACTION_GET_TRACKS".equals(mAction)) {
                mAlbumId = bundle.getLong("album_id", 0);
            } else if ("net.cybelia.baby.action.ACTION_SEARCH_TRACKS".equals(mAction)) {
                mCategoryId = bundle.getLong("category_id", 0);
                mKeyword = bundle.getString("q");
            }
        }

        // 初始化数据
        mAllData = new ArrayList<>();

        // 检测网络
        if (NetworkUtils.isConnected(mContext)) {
            // First request, for page 1; mPage is still at its initial value here.
            loadData();
        } else {
            // Offline, the hint replaces the list entirely and no request is made.
            mTextHint.setText(R.string.no_network);
            mTextHint.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the add in onCreateView so the player stops calling into this fragment's
        // adapter once its views are gone.
        super.onDestroyView();
        // 删除播放器状态监听器
        mXmPlayerManager.removePlayerStatusListener(mXmPlayerStatusListener);
    }

    /**
     * 获取指定专辑的声音
     *
     * @param albumId 专辑ID
     */
    public void setArguments(long albumId) {
        // Must be called before the fragment is added, since onCreateView reads these values only
        // once.
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "net.cybelia.baby.action.ACTION_GET_TRACKS");
        bundle.putLong("album_id", albumId);
        setArguments(bundle);
    }

    /**
     * 搜索声音
     *
     * @param categoryId 分类ID
     * @param q          查询关键字
     */
    public void setArguments(long categoryId, String q) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action", "net.cybelia.baby.action.ACTION_SEARCH_TRACKS");
        bundle.putLong("category_id", categoryId);
        bundle.putString("q", q);
        setArguments(bundle);
    }

    /**
     * mLoading is raised before the request so a scroll stop that arrives while it is out cannot
     * ask for a page again.
     */
    private void loadData() {
        mLoading = true;
        mTextHint.setVisibility(View.GONE);
        // 请求参数
        Map<String, String> params = new HashMap<>();
        // The SDK takes every parameter as a string, so the page number is converted here.
        params.put("page", String.valueOf(mPage)); // 分页
        // 发送请求
        if ("net.cybelia.baby.action.ACTION_GET_TRACKS".equals(mAction)) {
            params.put("album_id", String.valueOf(mAlbumId));
            CommonRequest.getTracks(params, mGetTracksCallBack);
        } else if ("net.cybelia.baby.action.ACTION_SEARCH_TRACKS".equals(mAction)) {
            params.put("category_id", String.valueOf(mCategoryId));
            params.put("q", mKeyword);
            CommonRequest.getSearchedTracks(params, mGetSearchedTracksCallBack);
        }
    }

    /**
     * The failed page is asked for again at the next stop at the bottom; with nothing shown yet the
     * spinner goes and the hint says that loading failed.
     */
    private void loadFailed() {
        mLoading = false;
        // Winds the counter back so the next bottom stop asks for the same page: if page 3 fails,
        // mPage drops to 2 and the following ++ requests 3 again.
        mPage -= 1;
        // The adapter's count holds data rows only, not the footer, so zero means nothing was ever
        // loaded.
        if (mAdapter.getCount() == 0) {
            mListView.removeFooterView(mProgress);
            mTextHint.setText(R.string.load_failure);
            mTextHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on each successful response, for album loads and searches alike; it clears the loading
     * flag first so paging can resume.
     */
    private void displayTrackList(MyTrackList trackList) {
        mLoading = false;
        if (trackList != null) {
            // 显示列表
            mListView.setVisibility(View.VISIBLE);
            // 总页数
            int totalPage = trackList.getTotalPage();
            // 是否有数据
            if (mPage < totalPage) {
                // For example page 2 of 5 leaves paging on, while page 5 of 5 turns it off.
                mAlsoHasData = true;
            } else {
                mAlsoHasData = false;
            }
            // 数据
            List<Track> list = trackList.getTracks();
            // An empty or missing track list adds nothing and triggers no redraw.
            if (!NormalUtils.isEmpty(list)) {
                mAllData.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
            // 是否有数据
            if (mAdapter.getCount() == 0) {
                // Shown only when no rows exist at all, so a later empty page does not hide data
                // already listed.
                mTextHint.setText(R.string.no_data);
                mTextHint.setVisibility(View.VISIBLE);
            }
            // 隐藏列表尾
            if (mPage == totalPage || totalPage == 0) {
                // The footer goes once the last page has arrived or when the response reports zero
                // pages, as for an empty search or a response MyTrackList could not read.
                mListView.removeFooterView(mProgress);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling stops with the last row visible; the footer
        // counts in getCount(), so reaching it is the trigger. No page is asked for while one is
        // still out.
        if (scrollState == SCROLL_STATE_IDLE
                && view.getLastVisiblePosition() == (view.getCount() - 1)
                && mAlsoHasData && !mLoading) {
            // 下一页
            ++mPage;
            // 加载数据
            loadData();
        }
    }

    /**
     * Required by OnScrollListener; paging relies only on scroll state changes.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The list adapter sees only data rows; the loading footer at the end is not in mAllData,
        // so a click on it plays nothing.
        if (mAdapter.get(position) != null) {
            play(position);
        }
    }

    /**
     * 播放音频
     *
     * @param position 行位置
     */
    private void play(int position) {
        // 获取要播放的声音
        Track track = mAdapter.get(position);
        // The analytics event carries the track title. The whole loaded list then becomes the
        // player queue, starting at the clicked position, before the player screen opens.
        if (track != null) {
            MobclickAgent.onEvent(mContext, "play_record", track.getTrackTitle());
        }
        // 播放列表
        mXmPlayerManager.playList(mAllData, position);
        // 设置选中项
        mListView.setSelection(position);
        // 打开播放界面
        PlayerActivity.open(getActivity());
    }

    /**
     * Gives uniform access to the two SDK list types: anything else, or null, reports 0 pages and
     * no tracks, which displayTrackList treats as an empty result.
     */
    private static final class MyTrackList {
        private CommonTrackList<Track> mData;

        public MyTrackList(CommonTrackList<Track> trackList) {
            mData = trackList;
        }

        /**
         * Each known SDK type is checked and cast to read its own page total.
         */
        public int getTotalPage() {
            if (mData != null) {
                if (mData instanceof TrackList) {
                    return ((TrackList) mData).getTotalPage();
                } else if (mData instanceof SearchTrackList) {
                    return ((SearchTrackList) mData).getTotalPage();
                }
            }
            return 0;
        }

        /**
         * Returns null rather than an empty list for an unknown or missing response; callers must
         * test for that.
         */
        public List<Track> getTracks() {
            if (mData != null) {
                if (mData instanceof TrackList) {
                    return ((TrackList) mData).getTracks();
                } else if (mData instanceof SearchTrackList) {
                    return ((SearchTrackList) mData).getTracks();
                }
            }
            return null;
        }
    }

    /**
     * Reads mAllData directly instead of holding a copy, so every change to that list must be
     * followed by notifyDataSetChanged.
     */
    private class TrackAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // mAllData is only created in onCreateView, hence the null guard.
            return (mAllData == null ? 0 : mAllData.size());
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since tracks are only ever appended.
            return position;
        }

        /**
         * Typed twin of getItem: any position outside mAllData, such as the footer row, gives
         * null.
         */
        public Track get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            } else {
                return null;
            }
        }

        /**
         * Binds one row, reusing the recycled view and its ViewHolder when one is passed in; every
         * per-track state is set again here because a recycled row still shows whatever track it
         * last held.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.track_item, parent, false);
                holder = new ViewHolder();
                holder.imagePlay = (ImageView) convertView.findViewById(R.id.imagePlay);
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                holder.textUpdateAt = (TextView) convertView.findViewById(R.id.textUpdateAt);
                holder.textPlayCount = (TextView) convertView.findViewById(R.id.textPlayCount);
                holder.textDuration = (TextView) convertView.findViewById(R.id.textDuration);
                holder.textComments = (TextView) convertView.findViewById(R.id.textComments);
                holder.textDownload = (TextView) convertView.findViewById(R.id.textDownload);
                holder.textFavorites = (TextView) convertView.findViewById(R.id.textFavorites);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Track track = get(position);
            if (track != null) {
                // 标题
                holder.textTitle.setText(track.getTrackTitle());
                // 更新时间
                String updateAt = DateTimeUtils.getTimeInterval(mContext, track.getUpdatedAt());
                holder.textUpdateAt.setText(updateAt);
                // 播放数量
                String playCount = NormalUtils.formatNumber(mContext, track.getPlayCount());
                holder.textPlayCount.setText(playCount);
                // 音频长度
                String duration = DateTimeUtils.formatDuration(track.getDuration() * 1000);
                // The track duration is multiplied by 1000 before formatting, so a value of 95 is
                // passed on as 95000.
                holder.textDuration.setText(duration);
                // 评论数量
                holder.textComments.setText(String.valueOf(track.getCommentCount()));

                // 播放标记
                holder.imagePlay.setBackgroundResource(R.drawable.play_flag_wave);
                // The wave drawable is set again on every bind, so getBackground returns a fresh
                // animation from play_flag_wave even on a recycled row; the cast depends on that
                // resource being an animation list.
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.imagePlay.getBackground();
                Track playingTrack = PlayManager.getPlayingTrack(mContext);
                // Only the row matching the track the player reports as current shows the flag; it
                // animates while playing and stays still while paused.
                if (isSame(playingTrack, track)) {
                    holder.imagePlay.setVisibility(View.VISIBLE);
                    if (mXmPlayerManager.isPlaying()) {
                        animationDrawable.start();
                    } else {
                        animationDrawable.stop();
                    }
                } else {
                    holder.imagePlay.setVisibility(View.GONE);
                    animationDrawable.stop();
                }

                // 下载
                final long trackId = track.getDataId();
                final TextView textDownload = holder.textDownload;
                // The download state is captured at bind time; the click handler acts on this
                // value, so only a rebind through notifyDataSetChanged brings it up to date.
                final boolean downloaded = XmlyDownloadManager.isDownload(trackId);
                textDownload.setCompoundDrawablesWithIntrinsicBounds(downloaded ? R.drawable.ic_track_delete : R.drawable.ic_track_download, 0, 0, 0);
                textDownload.setText("");

                final ProgressBar progressBar = holder.progressBar;
                // Hidden on every bind so a recycled row never keeps another track's progress bar;
                // a rebind during a download hides it as well.
                progressBar.setVisibility(View.GONE);

                // 收藏
                final boolean isExist = FavoritesUtils.isExist(trackId);
                // As with downloads, the click toggles based on this bind-time value, and the
                // refresh after a successful change recomputes it.
                if (isExist) {
                    holder.textFavorites.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_track_favorites_yes, 0, 0, 0);
                } else {
                    holder.textFavorites.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_track_favorites_no, 0, 0, 0);
                }
                holder.textFavorites.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isExist) {
                            if (FavoritesUtils.deleteFavorites(trackId)) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                toast(mContext, R.string.unfavor_success);
                            } else {
                                toast(mContext, R.string.unfavor_failure);
                            }
                        } else {
                            if (FavoritesUtils.addFavorites(track)) {
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                toast(mContext, R.string.favorites_success);
                            } else {
                                toast(mContext, R.string.favorite_failure);
                            }
                        }
                    }
                });
                holder.textDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (downloaded) {
                            // Clearing a downloaded track needs its album id and duration in
                            // addition to the track id.
                            long albumId = track.getAlbum().getAlbumId();
                            int duration = track.getDuration();
                            // Only a successful delete refreshes the rows and shows a toast.
                            if (DownloadUtils.clearDownloadedTrack(albumId, trackId, duration)) {
                                mAdapter.notifyDataSetChanged();
                                toast(mContext, R.string.delete_success);
                            }
                        } else {
                            XmlyDownloadManager.downloadSingleTrack(trackId, new IDoSomethingProgress<AddDownloadException>() {

                                @Override
                                public void begin() {
                                    // Shows the spinner of the row bound when the click happened.
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void success() {
                                    // The refresh makes this row's icon rebuild from the download
                                    // manager's state, and the track is then recorded through
                                    // DownloadUtils.
                                    toast(mContext, R.string.download_success);
                                    mAdapter.notifyDataSetChanged();
                                    DownloadUtils.addDownload(track);
                                }

                                @Override
                                public void fail(AddDownloadException e) {
                                    // On failure the spinner is hidden again and the icon is left
                                    // unchanged.
                                    progressBar.setVisibility(View.GONE);
                                    toast(mContext, R.string.download_failure);
                                }
                            });
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds the child views looked up once per inflated row, so rebinding skips repeated
         * findViewById calls.
         */
        private class ViewHolder {
            private ImageView imagePlay;
            private TextView textTitle;
            private TextView textUpdateAt;
            private TextView textDuration;
            private TextView textPlayCount;
            private TextView textComments;
            private TextView textDownload;
            private TextView textFavorites;
            private ProgressBar progressBar;
        }
    }
}
