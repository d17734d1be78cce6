// Stand-in for the Ximalaya open SDK's XmPlayerException: a playing error handed to IXmPlayerStatusListener.onError.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {

    public XmPlayerException(String message) {
        super(message);
    }
}
