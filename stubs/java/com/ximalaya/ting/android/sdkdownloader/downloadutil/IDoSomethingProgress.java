// Stand-in for the Ximalaya downloader's IDoSomethingProgress: begin, then success or fail, on the main thread.
package com.ximalaya.ting.android.sdkdownloader.downloadutil;

public interface IDoSomethingProgress<T extends RuntimeException> {

    void begin();

    void success();

    void fail(T e);
}
