// Stand-in for the Ximalaya player library's Logger: writes to android.util.Log.
package com.ximalaya.ting.android.player;

import android.util.Log;

public class Logger {

    public static void log(String message) {
        Log.d("XmLogger", message);
    }
}
