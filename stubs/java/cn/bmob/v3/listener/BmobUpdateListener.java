// Stand-in for the Bmob SDK's BmobUpdateListener: status 0 = newer version found, 1 = app is newest, -1 = check failed.
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
