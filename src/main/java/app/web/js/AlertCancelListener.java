/*
 * Cancel handler for a JavaScript alert dialog: it closes the dialog, then, if a bridge exists,
 * tells the page through onCallBack that alert returned value 0.
 */
package app.web.js;

import android.view.View;

import app.sdk.ui.dialog.EffectDialog;

import com.netease.ccrlsdk.web.js.WebHelper;

public class AlertCancelListener implements View.OnClickListener {

    public final WebHelper helper;
    public final EffectDialog dialog;

    public AlertCancelListener(WebHelper helper, EffectDialog dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        if (this.helper.bridge != null) {
            this.helper.bridge.callHandler("onCallBack", "{\"method\":\"alert\",\"result\":{\"value\":0}}");
        }
    }
}
