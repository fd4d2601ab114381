/*
 * Text watcher on the title input.
 */
package app.cc.sdk.live.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.ccrlsdk.live.LiveInfoManager;
import com.netease.ccrlsdk.live.activity.LivePersonActivity;

/**
 * 标题与当前保存的不同时才可保存
 */
public class TitleWatcher implements TextWatcher {
    public final LivePersonActivity activity;
    public final TextView saveView;
    public final EditText titleInput;

    public TitleWatcher(LivePersonActivity activity, TextView saveView, EditText titleInput) {
        this.activity = activity;
        this.saveView = saveView;
        this.titleInput = titleInput;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Compares the raw, untrimmed text, so adding only trailing spaces counts as a change. A
        // null saved title makes every text count as changed.
        boolean changed = !s.toString().equals(LiveInfoManager.getInstance().getLiveTitle());
        // The Boolean tag is what SaveClickListener checks, so the tag and the enabled state are
        // always set together.
        saveView.setTag(changed);
        saveView.setEnabled(changed);
    }
}
