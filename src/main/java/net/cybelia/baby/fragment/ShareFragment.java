/*
 * Shows a dialog with a grid of share targets and sends the caller's ShareData to the one the user
 * taps. setArguments(ShareData) stores the data as a parcelable; onCreateView reads it back,
 * titles the dialog with its subject and starts a background load of the target list. When the
 * load finishes, the list is wrapped in a ShareAdapter and bound to the grid. A tap looks up the
 * item, picks a per-app send routine by the item's id, and then dismisses the dialog whatever the
 * outcome. The adapter reads mLayoutInflater and mContext from the fragment, so both must be set
 * in onCreateView before the load completes.
 */
package net.cybelia.baby.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.data.ShareData;
import net.cybelia.baby.data.ShareItem;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.ShareUtils;

/**
 * Registered as the grid's click listener, so onItemClick runs for taps on any share cell.
 */
public class ShareFragment extends DialogFragment implements AdapterView.OnItemClickListener {
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    private View mProgress;

    private GridView mGridShare;

    /**
     * Stays null until the background load returns a non-empty list; until then the grid has no
     * adapter and no cells to tap.
     */
    private ShareAdapter mAdapter;

    private TextView mDialogTitle;

    /**
     * Null when no arguments were set or they lack "extra_data"; onItemClick then reports failure
     * instead of sharing.
     */
    private ShareData mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the custom dialog theme applies to the window the view is
        // placed in.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Custom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base context outlives this view and is used for toasts, file URIs and the adapter's
        // icon lookup.
        mContext = getActivity().getBaseContext();

        mLayoutInflater = inflater;

        View v = inflater.inflate(R.layout.fragment_share, container, false);

        mProgress = v.findViewById(R.id.progress);
        mGridShare = (GridView) v.findViewById(R.id.gridShare);
        mDialogTitle = (TextView) v.findViewById(R.id.dialogTitle);

        mGridShare.setOnItemClickListener(this);

        Bundle args = getArguments();

        if (args != null) {
            // The key must match the one written by setArguments(ShareData).
            mData = (ShareData) args.getParcelable("extra_data");

            if (mData != null) {
                mDialogTitle.setText(mData.getSubject());
            }
        }

        // Started after the views are found, because the task's pre- and post-execute steps touch
        // mProgress and mGridShare.
        loadData();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Enforce the width of 90% of screen whilst height is wrapped content.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // For a 1080-pixel-wide display this gives 972 pixels; the cast drops any fraction.
            int width = (int) (displayMetrics.widthPixels * 0.9f);
            // Done in onStart rather than onCreateView because the dialog window only exists once
            // the dialog is being shown.
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Call before the dialog is shown: the framework refuses new arguments once the fragment is
     * active.
     */
    public void setArguments(ShareData data) {
        Bundle args = new Bundle();
        args.putParcelable("extra_data", data);
        setArguments(args);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void loadData() {
        new LoadDataAsyncTask().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns null for an out-of-range position, which falls into the failure toast below.
        ShareItem item = mAdapter.get(position);

        // Empty share data counts as a failure, so nothing is sent to the target app.
        if (item != null && mData != null && !mData.isEmpty()) {
            share(item, mData);
        } else {
            toast(mContext, R.string.share_failure);
        }

        // Dismisses on both success and failure, so each open of the dialog allows one share
        // attempt.
        dismiss();
    }

    // Share item ids: 0 Weixin, 1 Weibo, 2 QZone, 3 QQ
    public void share(ShareItem item, ShareData data) {
        // Any id other than 0 to 3 matches no branch, so nothing is sent and no toast is shown;
        // the caller still dismisses.
        int id = item.getId();

        if (id == 0) {
            shareWeixin(data);
        } else if (id == 1) {
            shareWeibo(data);
        } else if (id == 2) {
            shareQZone(data);
        } else if (id == 3) {
            shareQQ(data);
        }

    }

    // Share data types: 1 image, 0 text
    private void shareWeixin(ShareData data) {
        // Restricting the intent to one package skips the system chooser; if no activity in that
        // package accepts it, startActivity throws.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.tencent.mm");

        int type = data.getType();
        String title = data.getTitle();
        String text = data.getText();
        String path = data.getPath();
        String subject = data.getSubject();

        // Any type other than 0 or 1 leaves the intent with no MIME type and only the extra added
        // below.
        if (1 == type) {
            intent.setType("image/*");
            File file = new File(path);
            // The image is passed as a URI built by NormalUtils from the local path, so the path
            // must point at a readable file.
            intent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, file));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (type == 0) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        // Added for both types, so the text travels even with an image share.
        intent.putExtra("Kdescription", text);

        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.dont_install_weixin);
        }
    }

    /**
     * Builds the same intent as shareWeixin for its own package, without the Kdescription extra.
     */
    private void shareQQ(ShareData data) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.tencent.mobileqq");

        int type = data.getType();
        String title = data.getTitle();
        String text = data.getText();
        String path = data.getPath();
        String subject = data.getSubject();

        if (1 == type) {
            intent.setType("image/*");
            File file = new File(path);
            intent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, file));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (type == 0) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.dont_install_qq);
        }
    }

    /**
     * Same intent shape as shareQQ, aimed at a different package and with its own not-installed
     * message.
     */
    private void shareQZone(ShareData data) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.qzone");

        int type = data.getType();
        String title = data.getTitle();
        String text = data.getText();
        String path = data.getPath();
        String subject = data.getSubject();

        if (1 == type) {
            intent.setType("image/*");
            File file = new File(path);
            intent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, file));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (type == 0) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.dont_install_qzone);
        }
    }

    /**
     * Same structure as the other senders, but both type branches declare an image MIME type.
     */
    private void shareWeibo(ShareData data) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.sina.weibo");

        int type = data.getType();
        String title = data.getTitle();
        String text = data.getText();
        String path = data.getPath();
        String subject = data.getSubject();

        if (1 == type) {
            intent.setType("image/*");
            File file = new File(path);
            intent.putExtra(Intent.EXTRA_STREAM, NormalUtils.fromFile(mContext, file));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        } else if (type == 0) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            toast(mContext, R.string.dont_install_weibo);
        }
    }

    /**
     * Backs the share grid with the loaded ShareItem list; a null list yields zero cells.
     */
    private class ShareAdapter extends BaseAdapter {
        public List<ShareItem> mAllData;

        public ShareAdapter(List<ShareItem> allData) {
            this.mAllData = allData;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.size();
            }

            return 0;
        }

        /**
         * Typed lookup used by onItemClick and getView; returns null instead of throwing for a
         * null list or an out-of-range position.
         */
        public ShareItem get(int position) {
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
            // The position doubles as the row id, so ids are stable only while the list is not
            // changed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;

            // Only a newly inflated cell gets a holder; a recycled cell brings its holder back in
            // its tag, which saves repeated view lookups.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.share_item, parent, false);

                vh = new ViewHolder();

                vh.mImageIcon = (ImageView) convertView.findViewById(R.id.imageIcon);
                vh.mTextName = (TextView) convertView.findViewById(R.id.textName);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            ShareItem item = get(position);

            // A null item leaves the recycled cell showing its previous icon and name.
            if (item != null) {
                int icon = item.getIcon(mContext);
                vh.mImageIcon.setImageResource(icon);

                String name = item.getName();
                vh.mTextName.setText(name);
            }

            return convertView;
        }

        private class ViewHolder {
            private ImageView mImageIcon;
            private TextView mTextName;
        }
    }

    /**
     * Loads the share targets off the main thread and binds them when done, with progress shown in
     * the meantime.
     */
    private class LoadDataAsyncTask extends AbstractAsyncTask<Void, List<ShareItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<ShareItem> doInBackground(Void... params) {
            // Runs on a worker thread, so it must not touch views; the result goes to
            // onPostExecute.
            return ShareUtils.getShares(mContext);
        }

        @Override
        protected void onPostExecute(List<ShareItem> result) {
            super.onPostExecute(result);

            // An empty or null result leaves the grid without an adapter, but the progress view is
            // still hidden below.
            if (!NormalUtils.isEmpty(result)) {
                mAdapter = new ShareAdapter(result);
                mGridShare.setAdapter(mAdapter);
            }

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both overloads do nothing for a null context rather than failing.
     */
    public static void toast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static void toast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }
}
