// Stand-in for the GDT ads SDK's native ADSize: width and height in dp (-1 full width, -2 automatic height).
package com.qq.e.ads.nativ;

public class ADSize {

    /**
     * Width and height are dropped, unlike the SDK.
     */
    public ADSize(int width, int height) {
    }
}
