// Stand-in for the XianLiao SDK's API.
package org.xianliao.im.sdk.api;

import android.content.Intent;

public interface ISGAPI {
    boolean handleIntent(Intent intent, ISGAPIEventHandler handler);
}
