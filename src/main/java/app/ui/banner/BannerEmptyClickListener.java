/*
 * Click listener that does nothing; it does not keep the activity passed to its constructor.
 */
package app.ui.banner;

import android.view.View;

import com.netease.ccrlsdk.web.activity.BannerActivity;

public class BannerEmptyClickListener implements View.OnClickListener {

    public BannerEmptyClickListener(BannerActivity activity) {
    }

    @Override
    public void onClick(View view) {
    }
}
