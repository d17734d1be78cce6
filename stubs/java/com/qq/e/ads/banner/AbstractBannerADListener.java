// Stand-in for the GDT ads SDK's AbstractBannerADListener: every callback a no-op to override.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

    public void onADReceiv() {
    }

    public void onNoAD(AdError error) {
    }

    public void onADClicked() {
    }
}
