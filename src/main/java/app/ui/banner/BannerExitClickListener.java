/*
 * Close-button handler for the banner screen: it logs the click, then hands exit handling to the
 * activity's static doExit helper.
 */
package app.ui.banner;

import android.view.View;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.web.activity.BannerActivity;

public class BannerExitClickListener implements View.OnClickListener {

    public final BannerActivity activity;

    public BannerExitClickListener(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CLog.i("BannerActivity", "mBtnCloseClickListener click doExit");
        BannerActivity.doExit(this.activity);
    }
}
