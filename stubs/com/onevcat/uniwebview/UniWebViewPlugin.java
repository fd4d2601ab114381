// Stand-in for the UniWebView Unity plug-in: the activity hands it its lifecycle; it shows no web
// view of its own here.
package com.onevcat.uniwebview;

import android.content.Intent;
import android.content.res.Configuration;

public class UniWebViewPlugin {
    private static final UniWebViewPlugin instance = new UniWebViewPlugin();

    public static UniWebViewPlugin Instance() {
        return instance;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
