// Stand-in for the Godlike share SDK's API.
package com.netease.godlikeshare;

import android.content.Intent;

public interface IGLAPI {
    boolean handleIntent(Intent intent, IGLAPIEventHandler handler);
}
