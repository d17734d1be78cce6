// Stand-in for the GDT ads SDK's banner ADSize.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
