// Stand-in for afinal's AjaxCallBack: result callbacks of a download, no-ops to override.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
