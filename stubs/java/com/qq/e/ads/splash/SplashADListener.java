// Stand-in for the GDT ads SDK's SplashADListener (older generation, without onADLoaded).
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {

    void onADClicked();

    void onADDismissed();

    void onADPresent();

    void onNoAD(AdError error);

    void onADTick(long millisUntilFinished);

    void onADExposure();
}
