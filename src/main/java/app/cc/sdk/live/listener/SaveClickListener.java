/*
 * Click handler for saving the title.
 */
package app.cc.sdk.live.listener;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.netease.ccrlsdk.live.activity.LivePersonActivity;

/**
 * 标题有改动（tag 为 true）时提交敏感词检查，通过后保存
 */
public class SaveClickListener implements View.OnClickListener {
    public final LivePersonActivity activity;
    public final EditText titleInput;

    public SaveClickListener(LivePersonActivity activity, EditText titleInput) {
        this.activity = activity;
        this.titleInput = titleInput;
    }

    @Override
    public void onClick(View v) {
        // TitleWatcher sets the tag as a Boolean. A null or false tag means the title still
        // matches the saved one, so the click does nothing.
        if (!Boolean.TRUE.equals(v.getTag())) {
            return;
        }
        // Trimming comes before the length check, so a title of only spaces counts as empty. The
        // hint text is then shown, or an empty message when there is no hint.
        String title = titleInput.getText().toString().trim();
        if (title.length() == 0) {
            LivePersonActivity.accessShowMessage(activity, titleInput.getHint() == null ? "" : titleInput.getHint().toString(), Toast.LENGTH_SHORT);
            return;
        }
        // The trimmed title is what gets checked and saved.
        LivePersonActivity.accessUpdateLiveTitle(activity, title);
    }
}
