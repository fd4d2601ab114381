/*
 * Routes clicks on the top bar's back button and other button to the matching callbacks on the
 * activity it was built with. Clicks on any other view id are ignored.
 */
package app.ui.click;

import android.view.View;

import com.netease.cc.base.BaseActivity;
import com.netease.ccrecordlivesdk.R;

public class TopBarClickListener implements View.OnClickListener {
	public final BaseActivity activity;

	public TopBarClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ccrlsdk_btn_topback) {
			activity.onTopBackClick();
		} else if (v.getId() == R.id.ccrlsdk_btn_topother) {
			activity.onTopOtherClick();
		}
	}
}
