/*
 * Holds the ad SDK's app ID and its placement IDs as string constants. It has one app ID, one
 * splash slot, two banner slots, two interstitial slots and one native express slot.
 */
package net.cybelia.baby.constant;

public class AdConstants {

    /**
     * 腾讯ADSDK APP_ID
     */
    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";

    /**
     * 开屏广告位 ID
     */
    public static final String GDT_SPLASH_AD_ID = "YOUR_GDT_SPLASH_AD_ID";

    /**
     * Banner广告位 ID
     */
    public static final String GDT_BANNER_AD_ID = "YOUR_GDT_BANNER_AD_ID";
    /**
     * A second banner slot ID, next to the first.
     */
    public static final String GDT_BANNER_AD_ID2 = "YOUR_GDT_BANNER_AD_ID2";

    /**
     * 插屏广告位 ID
     */
    public static final String GDT_INTERSTITIAL_AD_ID = "YOUR_GDT_INTERTERISTAL_AD_ID";
    /**
     * A second interstitial slot ID, next to the first.
     */
    public static final String GDT_INTERSTITIAL_AD_ID2 = "YOUR_GDT_INTERTERISTAL_AD_ID2";
    /**
     * 原生模板广告位ID
     */
    public static final String GDT_NATIVE_EXPRESS_AD_ID = "YOUR_GDT_NATIVE_EXPRESS_AD_ID";

}
