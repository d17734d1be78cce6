// Stand-in for the Ximalaya downloader's AddDownloadException: a download that could not be done.
package com.ximalaya.ting.android.sdkdownloader.exception;

public class AddDownloadException extends RuntimeException {

    public AddDownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
