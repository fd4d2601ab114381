// Stand-in for the game SDK framework's interface to the game (the framework is not part of this
// project): the activity hands its lifecycle to it, and callers read and set its properties.
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;

public interface GamerInterface {
    void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void handleOnNewIntent(Intent intent);

    void handleOnPause();

    void handleOnResume();

    void handleOnStart();

    void handleOnRestart();

    void handleOnStop();

    void handleOnBackPressed();

    void handleOnConfigurationChanged(Configuration newConfig);

    void handleOnActivityResult(int requestCode, int resultCode, Intent data);

    String getPropStr(String key);

    String getPropStr(String key, String defValue);

    void setPropStr(String key, String value);

    String getChannel();

    int getAuthType();
}
