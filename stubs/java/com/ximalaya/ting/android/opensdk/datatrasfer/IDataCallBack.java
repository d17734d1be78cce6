// Stand-in for the Ximalaya open SDK's IDataCallBack: the answer to a CommonRequest call, delivered on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {

    void onSuccess(T result);

    void onError(int code, String message);
}
