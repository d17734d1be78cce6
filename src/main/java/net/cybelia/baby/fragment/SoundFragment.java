/*
 * Shows the sub-tags of one audio category as swipeable pages under a tab strip, one AlbumFragment
 * per tag. The category id comes in through arguments; loadData checks connectivity and the id,
 * then requests the category's tags with CommonRequest.getTags. On success initViews builds
 * mTagList, headed by a "recommends" entry with no tag name, and a page list in the same order,
 * and binds both through TagFragmentPagerAdapter. noData and noNetwork share one layout state: the
 * hint is shown and the tabs, pager and progress are hidden.
 */
package net.cybelia.baby.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.baby.R;
import net.cybelia.baby.util.NetworkUtils;

public class SoundFragment extends AbstractFragment implements ViewPager.OnPageChangeListener {
    private PagerSlidingTabStrip mTabs;

    private ViewPager mBodyPager;

    private ArrayList<AlbumFragment> mBodyFragments;

    private TagFragmentPagerAdapter mBodyPagerAdapter;

    private FragmentManager mFragmentManager;

    private Context mContext;

    /**
     * Zero means no category; loadData then shows the no-data hint without making a request.
     */
    private long mCategoryId = 0;

    private TextView mTextHint;
    private View mProgress;

    /**
     * Kept index-aligned with mBodyFragments: titles come from this list, pages from the other.
     */
    private List<CategoryTag> mTagList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();

        View v = inflater.inflate(R.layout.fragment_sound, container, false);

        mTabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        mBodyPager = (ViewPager) v.findViewById(R.id.bodyPager);
        mTextHint = (TextView) v.findViewById(R.id.textHint);
        mProgress = v.findViewById(R.id.progress);

        mBodyPager.addOnPageChangeListener(this);

        // Pages are children of this fragment, so the child manager ties their lifecycle to it.
        mFragmentManager = getChildFragmentManager();

        Bundle args = getArguments();

        if (args != null) {
            mCategoryId = args.getLong("category_id", 0);
        }

        loadData();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the listener added in onCreateView, so the pager does not keep calling back into
        // this fragment after its view is gone.
        mBodyPager.removeOnPageChangeListener(this);

        mTabs.destroy();
    }

    public void setArguments(long categoryId) {
        Bundle args = new Bundle();
        args.putLong("category_id", categoryId);
        setArguments(args);
    }

    private void loadData() {
        // Starts from a loading state; every later path either shows the tabs or calls noData or
        // noNetwork, and each hides the progress.
        mProgress.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.GONE);
        mTextHint.setVisibility(View.GONE);

        if (!NetworkUtils.isConnected(mContext)) {
            noNetwork();
        } else {
            if (mCategoryId > 0) {
                Map<String, String> params = new HashMap<String, String>();

                params.put("category_id", String.valueOf(mCategoryId));// 分类ID
                params.put("type", "0");// 标签的类型

                // An error hides the progress indicator and says that loading failed; a reply after
                // the fragment has left its activity is dropped.
                CommonRequest.getTags(params, new IDataCallBack<TagList>() {
                    @Override
                    public void onSuccess(TagList object) {
                        if (getActivity() != null) {
                            initViews(object);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // noData first sets its own no-data text, so the failure message has to be
                        // written after it to be what the user sees.
                        noData();
                        mTextHint.setText(R.string.load_failure);
                    }
                });
            } else {
                noData();
            }
        }
    }

    private void initViews(TagList tagList) {
        mTagList = new ArrayList<CategoryTag>();

        String recommends = getString(R.string.recommends);
        // The first page is always this entry; its null tag name is passed to its AlbumFragment,
        // unlike the entries built from server tags.
        CategoryTag recommendTag = new CategoryTag(recommends, null);
        mTagList.add(recommendTag);

        if (tagList != null) {
            List<Tag> tags = tagList.getTagList();

            if (tags != null && !tags.isEmpty()) {
                // Null tags are skipped, so with 5 usable tags the list holds 6 entries, the
                // leading one included.
                for (Tag tag : tags) {
                    if (tag != null) {
                        mTagList.add(new CategoryTag(tag));
                    }
                }
            }
        }

        if (mTagList != null) {
            mBodyFragments = new ArrayList<AlbumFragment>(mTagList.size());

            // Each entry yields one page, in list order, keeping page n matched to title n.
            for (CategoryTag tag : mTagList) {
                if (tag != null) {
                    AlbumFragment body = new AlbumFragment();
                    body.setArguments(mCategoryId, tag.getTagName());
                    mBodyFragments.add(body);
                }
            }

            mBodyPagerAdapter = new TagFragmentPagerAdapter(mFragmentManager);
            mBodyPager.setAdapter(mBodyPagerAdapter);

            mTabs.setViewPager(mBodyPager);
            mTabs.setVisibility(View.VISIBLE);
            // With 6 pages the limit is 6, so no page is torn down and rebuilt while the user
            // swipes.
            mBodyPager.setOffscreenPageLimit(mBodyFragments.size());
        } else {
            noData();
        }

        mProgress.setVisibility(View.GONE);
    }

    private void noData() {
        mTextHint.setText(R.string.no_data);
        mTextHint.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.GONE);
        mBodyPager.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    private void noNetwork() {
        mTextHint.setText(R.string.no_network);
        mTextHint.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.GONE);
        mBodyPager.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {

    }

    private class TagFragmentPagerAdapter extends FragmentPagerAdapter {

        public TagFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for out-of-range positions; the pager only asks within getCount, which
            // uses the same list.
            if (mBodyFragments != null
                    && (position >= 0 && position < mBodyFragments.size())) {
                return mBodyFragments.get(position);
            }

            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mTagList != null && position < mTagList.size()) {
                CategoryTag tag = mTagList.get(position);

                if (tag != null) {
                    return tag.getTagDisplay();
                }
            }

            // Fallback title for a position past the tag list or a null entry.
            return getString(R.string.not_available);
        }

        @Override
        public int getCount() {
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            }

            return 0;
        }
    }

    private static final class CategoryTag {
        public String tagDisplay = null;

        public String tagName = null;

        public CategoryTag(String tagDisplay, String tagName) {
            super();
            this.tagDisplay = tagDisplay;
            this.tagName = tagName;
        }

        /**
         * Server tags use their name both as the tab label and as the value handed to
         * AlbumFragment.
         */
        public CategoryTag(Tag tag) {
            tagDisplay = tag.getTagName();
            tagName = tag.getTagName();
        }

        public String getTagName() {
            return tagName;
        }

        public String getTagDisplay() {
            return tagDisplay;
        }

        @Override
        public String toString() {
            return "CategoryTag [tagDisplay=" + tagDisplay + ", tagName="
                    + tagName + "]";
        }
    }
}
