/*
 * Confirm handler for a JavaScript alert dialog: it closes the dialog, then, if a bridge exists,
 * reports alert value 1 to the page through onCallBack, where the cancel handler reports 0.
 */
package app.web.js;

import android.view.View;

import app.sdk.ui.dialog.EffectDialog;

import com.netease.ccrlsdk.web.js.WebHelper;

public class AlertConfirmListener implements View.OnClickListener {

    public final WebHelper helper;
    public final EffectDialog dialog;

    public AlertConfirmListener(WebHelper helper, EffectDialog dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
        if (this.helper.bridge != null) {
            this.helper.bridge.callHandler("onCallBack", "{\"method\":\"alert\",\"result\":{\"value\":1}}");
        }
    }
}
