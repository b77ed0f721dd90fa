// Stand-in for the share SDK's ShareSDK: nothing to initialise, the sharing goes through Android's share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
