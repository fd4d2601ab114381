// Stand-in for the live engine's remote switch config (fetched from the vendor's servers, not part
// of this project): every switch reads as off (0).
package com.netease.cc.newlive.utils;

import android.content.Context;

public class SwitcherConfig {
    public static int getSwitcherValueInt(Context context, String key) {
        return 0;
    }

    public static void getSwitcherConfig(Context context) {
    }
}
