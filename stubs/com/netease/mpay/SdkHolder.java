// Stand-in for the MPay SDK's holder of its running instance (null while MPay is not started).
package com.netease.mpay;

import android.app.Activity;

public class SdkHolder {
    public interface Sdk {
        void onActivityCreated(Activity activity);
    }

    public static Sdk sdk;
}
