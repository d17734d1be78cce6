// Stand-in for the GDT ads SDK's AbstractInterstitialADListener: every callback a no-op to override.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

    public void onNoAD(AdError error) {
    }

    public void onADReceive() {
    }
}
