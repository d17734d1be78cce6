// Stand-in for the Ximalaya downloader's UriRequest: one download request (type only here).
package com.ximalaya.ting.android.sdkdownloader.http.request;

public class UriRequest {
}
