// Stand-in for afinal's FinalHttp: downloads a URL (any scheme java.net.URL opens) to a file on a background
// thread and reports onSuccess/onFailure on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

    /**
     * Unlike afinal, whose download returns an HttpHandler and reports onStart and onLoading
     * progress, this returns nothing and calls only onSuccess or onFailure, once.
     */
    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                Throwable error = null;
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Throwable failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callBack.onSuccess(file);
                        } else {
                            callBack.onFailure(failure, 0, failure.toString());
                        }
                    }
                });
            }
        }).start();
    }
}
