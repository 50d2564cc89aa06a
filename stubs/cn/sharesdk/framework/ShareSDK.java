// Stand-in for ShareSDK (social sharing service) written for this app: there is no sharing service to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context, String appKey) {
    }
}
