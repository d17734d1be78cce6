/*
 * Shows a paged list of stories, 20 per page, and loads the next page when scrolling stops with
 * the last row in view. Each page is first read from the LitePal cache on a background task. Only
 * when the cache has no rows for that page does the fragment ask Bmob, using the same order and
 * offset, and it saves the result to the cache before showing it. mPage, mLoading and mAlsoHasData
 * tie these steps together: the scroll handler advances mPage and starts a load, and
 * displayStoryList or loadFailed clears mLoading. Stories already read get a gray title, whether a
 * StoryReadingRecord shows it or they were clicked in this session.
 */
package net.cybelia.baby.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.activity.BrowserActivity;
import net.cybelia.baby.activity.ReadStoryActivity;
import net.cybelia.baby.bmob.Story;
import net.cybelia.baby.litepal.LocalStory;
import net.cybelia.baby.litepal.StoryReadingRecord;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.NormalUtils;

import org.litepal.crud.DataSupport;

public class StoryFragment extends AbstractFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    private LayoutInflater mLayoutInflater;
    private TextView mTextEmpty;
    private ListView mListStory;
    private StoryAdapter mAdapter;
    private Context mContext;
    /**
     * Spinner shown as the list footer while more pages may exist; it is removed once paging ends
     * or a first load fails.
     */
    private View mProgress;
    /**
     * Cleared by a page with fewer than 20 stories or with none; after that no further page is
     * loaded.
     */
    private boolean mAlsoHasData = true;
    /** True while a page is being loaded, so that the scroll handler asks for no other page. */
    private boolean mLoading = false;
    /**
     * Maps a story objectId to true once it is known to be read. Unread stories have no entry, and
     * getView treats a missing entry as unread.
     */
    private HashMap<String, Boolean> mMapOfStatus = null;
    /**
     * Zero-based page index; page p covers rows p*20 to p*20+19 in both the cache query and the
     * Bmob query.
     */
    private int mPage = 0;
    /**
     * When true, a click opens the story url in BrowserActivity rather than ReadStoryActivity.
     */
    private boolean mToBrowser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // Base context of the host activity, used for the network checks and for image loading.
        mContext = getActivity().getBaseContext();

        View view = inflater.inflate(R.layout.fragment_story, container, false);

        mListStory = (ListView) view.findViewById(R.id.listStory);
        mTextEmpty = (TextView) view.findViewById(R.id.textEmpty);

        // The footer is inflated against the list for its layout params and added before
        // setAdapter, which older Android versions require for a footer to show.
        mProgress = mLayoutInflater.inflate(R.layout.custom_progress_color, mListStory, false);
        mAdapter = new StoryAdapter();
        mListStory.addFooterView(mProgress);
        mListStory.setAdapter(mAdapter);
        mListStory.setOnItemClickListener(this);
        mListStory.setOnScrollListener(this);

        mMapOfStatus = new HashMap<>();

        // The first page, mPage 0, starts loading as soon as the view is built.
        loadData();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void loadData() {
        // Set before the task starts, so a scroll stop in the meantime cannot start another load.
        mLoading = true;

        LoadStoryTask task = new LoadStoryTask();
        task.execute();

    }

    /**
     * Asks Bmob for the given page of stories whose visibility is true, newest updatedAt first;
     * for page 2 that skips 40 rows and takes up to 20.
     */
    private void loadDataFromBmob(final int page) {

        BmobQuery<Story> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("visibility", true);

        bmobQuery.order("-updatedAt");
        bmobQuery.setLimit(20);
        bmobQuery.setSkip(page * 20);

        bmobQuery.findObjects(new FindListener<Story>() {
            @Override
            public void done(List<Story> list, BmobException bmobException) {

                // Fetched rows are written to the cache before display, so later loads of this
                // page come from LitePal; a failed query goes to loadFailed.
                if (bmobException != null) {
                    loadFailed();
                    return;
                }
                insertData(list);
                displayStoryList(list);

            }
        });

    }

    /**
     * The failed page is asked for again at the next stop at the bottom; with nothing shown yet the
     * spinner goes and the hint says that loading failed, or that there is no network.
     */
    private void loadFailed() {
        mLoading = false;
        // Stepping back means the next scroll stop adds 1 and lands on the same page again; a
        // failed first page goes to -1 and then back to 0.
        mPage -= 1;
        if (mAdapter.getCount() == 0) {
            mListStory.removeFooterView(mProgress);
            mTextEmpty.setText(NetworkUtils.isConnected(mContext) ? R.string.load_failure : R.string.no_network);
            mTextEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends a page to the adapter and decides whether paging goes on. With 30 stories shown and
     * a page of 8, the list holds 38 and the spinner goes, because a page under 20 is the last.
     * Read status is then looked up in StoryReadingRecord by objectId for each new story.
     */
    protected void displayStoryList(List<Story> list) {
        mLoading = false;

        if (!NormalUtils.isEmpty(list)) {

            mAdapter.addAll(list);
            mAdapter.notifyDataSetChanged();

            if (list.size() < 20) {
                mAlsoHasData = false;
                mListStory.removeFooterView(mProgress);
            }

            for (Story story : list) {
                boolean already = DataSupport.isExist(StoryReadingRecord.class, "objectId = ?", story.getObjectId());

                // Only read stories are put in the map, so unread ones stay absent rather than
                // mapped to false.
                if (already)
                    mMapOfStatus.put(story.getObjectId(), already);
            }

        } else {
            // An empty page ends paging. The hint replaces the list only when nothing has been
            // shown yet, so an empty later page just drops the spinner.
            mAlsoHasData = false;

            if (mAdapter == null || mAdapter.getCount() == 0) {
                if (NetworkUtils.isConnected(mContext))
                    mTextEmpty.setText(R.string.no_data);
                else
                    mTextEmpty.setText(R.string.no_network);
                mTextEmpty.setVisibility(View.VISIBLE);
            }

            if (!mAlsoHasData) {
                if (mListStory != null) {
                    mListStory.removeFooterView(mProgress);
                }
            }
        }
    }

    /**
     * Copies each non-null fetched story into a LocalStory and saves them in one call, so the next
     * load of this page finds it in the cache.
     */
    private void insertData(List<Story> list) {

        if (list != null && list.size() > 0) {
            List<LocalStory> storyList = new ArrayList<>();
            for (Story story : list) {
                if (story != null)
                    storyList.add(new LocalStory(story));
            }
            DataSupport.saveAll(storyList);
        }
    }

    /**
     * Reads the current page from the cache off the main thread, then either shows it or falls
     * back to Bmob for the same page.
     */
    private class LoadStoryTask extends AbstractAsyncTask<Void, List<Story>> {

        @Override
        protected List<Story> doInBackground(Void... params) {
            List<LocalStory> localStories;
            List<Story> result = null;

            // Page 2 reads rows 40..59 of the cache, newest updatedAt first as on the server. A
            // cache page shorter than 20 rows ends paging without going to Bmob.
            int offset = mPage * 20;

            localStories = DataSupport.order("updatedAt desc").limit(20).offset(offset).find(LocalStory.class);
            if (localStories != null && localStories.size() > 0) {
                result = new ArrayList<>();
                for (LocalStory localStory : localStories) {
                    if (localStory != null)
                        result.add(new Story(localStory));
                }
            }

            // Null rather than an empty list when the cache has no rows for this page.
            return result;
        }

        @Override
        protected void onPostExecute(List<Story> result) {
            super.onPostExecute(result);

            if (!NormalUtils.isEmpty(result)) {
                displayStoryList(result);
            } else {
                // mPage is read again here on the main thread; mLoading keeps the scroll handler
                // from changing it while the task runs.
                loadDataFromBmob(mPage);
            }

        }
    }

    /**
     * Holds every story loaded so far in display order. Its positions match ListView positions,
     * and the footer's position lies one past the end.
     */
    private class StoryAdapter extends BaseAdapter {

        private ArrayList<Story> mAllData = new ArrayList<>();

        public StoryAdapter() {

        }

        public void addAll(List<Story> list) {
            if (mAllData == null)
                mAllData = new ArrayList<>();
            if (list != null)
                mAllData.addAll(list);
        }

        /**
         * Returns null for any position outside the data, such as the footer spinner's.
         */
        public Story get(int position) {

            if (mAllData != null && position >= 0 && position < mAllData.size())
                return mAllData.get(position);
            return null;
        }

        @Override
        public int getCount() {
            if (mAllData != null)
                return mAllData.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size())
                return mAllData.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: a new row stores its child views in a ViewHolder tag, and a
            // reused row takes them back from that tag.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.story_item, parent, false);
                holder = new ViewHolder();
                holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                holder.textBrief = (TextView) convertView.findViewById(R.id.textBrief);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Story story = get(position);
            if (story != null) {
                String title = story.getTitle();
                String brief = story.getBrief();
                String imgUrl = story.getImage();

                Boolean alreadyRead = mMapOfStatus.get(story.getObjectId());
                // Both a missing entry and false count as unread.
                if (alreadyRead != null && alreadyRead) {
                    holder.textTitle.setTextColor(getResources().getColor(R.color.gray));
                } else {
                    holder.textTitle.setTextColor(getResources().getColor(R.color.title_item_color));
                }

                if (!TextUtils.isEmpty(title)) {
                    // The title is wrapped in the story_title_format resource and parsed as HTML;
                    // the brief is parsed as HTML just as it is.
                    String html = getString(R.string.story_title_format, title);
                    holder.textTitle.setText(Html.fromHtml(html));
                } else
                    holder.textTitle.setText(R.string.not_available);

                if (!TextUtils.isEmpty(brief)) {
                    holder.textBrief.setText(Html.fromHtml(brief));
                } else
                    holder.textBrief.setText(R.string.not_available);

                StoryFragment.this.display(mContext, holder.imgIcon, imgUrl);
            }

            return convertView;
        }
    }

    /**
     * Passes the story image url to GlideDisplayUtils together with the default and loading
     * drawables.
     */
    private void display(Context context, ImageView imgView, String imgUrl) {
        GlideDisplayUtils.display(mContext, imgView, imgUrl,
                R.drawable.ic_image_default, R.drawable.ic_image_loading);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // Clicking the footer spinner gives a position past the data, so get returns null and
            // nothing happens; with 20 stories the spinner is at position 20.
            Story story = mAdapter.get(position);
            if (story != null) {
                String url = story.getUrl();

                if (mToBrowser) {
                    BrowserActivity.open(getActivity(), url, true, false, false, false);
                } else {
                    ReadStoryActivity.open(getActivity(), story);
                }

                // The clicked row turns gray at once, and the map entry keeps it gray when the row
                // is redrawn or recycled.
                if (view.getTag() != null) {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    holder.textTitle.setTextColor(getResources().getColor(R.color.gray));
                }

                mMapOfStatus.put(story.getObjectId(), true);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollState == SCROLL_STATE_IDLE) {
            // getCount includes the footer, so with 20 stories and the spinner the count is 21;
            // the load starts when position 20, the spinner, is the last one visible.
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // Once a short or empty page clears mAlsoHasData, scrolling no longer advances
                // mPage or starts further loads; nor does it while a page is still loading.
                if (mAlsoHasData && !mLoading) {
                    mPage += 1;
                    loadData();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Holds the three child views of a story_item row, so getView looks them up only once for each
     * inflated row.
     */
    private class ViewHolder {
        private ImageView imgIcon;
        private TextView textTitle;
        private TextView textBrief;
    }
}
