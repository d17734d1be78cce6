// Stand-in for the Ximalaya downloader's RequestParams: the parameters of a download request (type only here).
package com.ximalaya.ting.android.sdkdownloader.http;

public class RequestParams {
}
