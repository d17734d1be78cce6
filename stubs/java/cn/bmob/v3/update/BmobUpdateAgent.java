// Stand-in for the Bmob SDK's BmobUpdateAgent: compares the app's versionCode with the newest row of
// bmob/AppVersion.json, offers a newer version in a plain dialog and tells the listener on the main thread.
package cn.bmob.v3.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

public class BmobUpdateAgent {

    private static BmobUpdateListener sListener;

    public static void setUpdateListener(BmobUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        forceUpdate(context);
    }

    public static void forceUpdate(final Context context) {
        BmobQuery<AppVersion> query = new BmobQuery<AppVersion>();
        query.order("-version_i");
        query.setLimit(1);
        query.findObjects(new FindListener<AppVersion>() {
            @Override
            public void done(List<AppVersion> list, BmobException e) {
                // 0: a newer version exists, 1: the app is newest, -1: the table could not be read
                UpdateResponse newest = list != null && !list.isEmpty() ? list.get(0) : null;
                int status = e != null ? -1 : newest != null && newest.version_i > getVersionCode(context) ? 0 : 1;
                if (status == 0) {
                    new AlertDialog.Builder(context).setTitle(newest.version).setMessage(newest.update_log)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
                if (sListener != null) {
                    sListener.onUpdateReturned(status, newest);
                }
            }
        });
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The AppVersion table's row type. */
    static class AppVersion extends UpdateResponse {
    }
}
