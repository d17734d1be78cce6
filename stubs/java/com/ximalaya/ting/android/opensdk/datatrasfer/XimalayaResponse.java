// Stand-in for the Ximalaya open SDK's XimalayaResponse: common base of the paged album answers.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class XimalayaResponse {
}
