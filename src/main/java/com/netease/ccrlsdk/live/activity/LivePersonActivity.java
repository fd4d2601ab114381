/*
 * Lets the streamer view their profile, copy their live address and edit the room title. onCreate
 * fills in the avatar, nickname and follower count. It builds the address from the user's CCID and
 * attaches title, save and copy listeners that each receive this activity. The close_type extra,
 * default 2, decides how the screen exits. Type 1 posts ToggleFlag(false) on the EventBus when
 * opening and ToggleFlag(true) when leaving, and type 2 closes everything and stops ServiceHolder
 * on close. A from value of from_float_window hides the title bar.
 */
package com.netease.ccrlsdk.live.activity;

import app.live.helper.LiveAppUtils;
import app.image.FaceImageHelper;
import app.manager.AppContext;
import app.manager.ServiceHolder;
import app.userinfo.UserInfoManager;
import app.tortemex.state.ToggleFlag;
import app.cc.sdk.live.listener.CopyClickListener;
import app.cc.sdk.live.listener.SaveClickListener;
import app.cc.sdk.live.listener.TitleWatcher;
import app.cc.sdk.live.listener.WordQueryCallback;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.cc.base.BaseActivity;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.LiveInfoManager;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 直播间信息设置界面
 */
public class LivePersonActivity extends BaseActivity {

    public String TAG = LivePersonActivity.class.getSimpleName();

    public static void accessShowMessage(LivePersonActivity activity, String msg, int duration) {
        activity.showMessage(msg, duration);
    }

    public static void accessCopyToClipboard(LivePersonActivity activity, String url) {
        activity.copyToClipboard(url);
    }

    public static boolean accessOnResumeDoing(LivePersonActivity activity) {
        return activity.onResumeDoing();
    }

    public static void accessUpdateLiveTitle(LivePersonActivity activity, String title) {
        activity.updateLiveTitle(title);
    }

    public static String accessTag(LivePersonActivity activity) {
        return activity.TAG;
    }

    public static boolean checkOnResumeDoing(LivePersonActivity activity) {
        return activity.onResumeDoing();
    }

    /**
     * 复制直播地址到剪切板
     * @param url 直播地址
     */
    public final void copyToClipboard(String url) {
        // The clipboard is taken from the application context. If no service is returned, only the
        // failure toast is shown.
        ClipboardManager clipboard = (ClipboardManager) AppContext.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip label is empty, and the "" + url concatenation turns a null url into the
            // text "null".
            ClipData liveUrlData = ClipData.newPlainText("", "" + url);
            clipboard.setPrimaryClip(liveUrlData);
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_tip_copy_open_live_msg_success, Toast.LENGTH_SHORT);
        } else {
            LiveAppUtils.showToastRes(AppContext.getApplication(), R.string.ccrlsdk_tip_copy_failure, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 更新房间名称
     * @param title 房间名称
     */
    public final void updateLiveTitle(String title) {
        // The title is not stored here. It goes both to the query and to the callback, which gets
        // it together with the query result.
        WordQueryCallback callback = new WordQueryCallback(this, title);
        LiveAppUtils.sendWordQuery(title, callback, null);
    }

    @Override
    public void onBackAct() {
        onPreBack();
        finish();
        // Only type 1 posts ToggleFlag(true), pairing the ToggleFlag(false) posted in onCreate.
        // The missing-extra default of 2 posts nothing.
        if (getIntent().getIntExtra("close_type", 2) == 1) {
            EventBus.getDefault().post(new ToggleFlag(true));
        }
    }

    @Override
    public void onCloseAct() {
        int closeType = getIntent().getIntExtra("close_type", 2);
        // Type 2 closes every activity and stops the service. Type 1 only signals and finishes
        // this screen. Any other value does nothing here.
        if (closeType == 2) {
            CLog.i("BaseActivity", "onCloseAct");
            closeAll();
            ServiceHolder.stop();
        } else if (closeType == 1) {
            EventBus.getDefault().post(new ToggleFlag(true));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        int closeType = getIntent().getIntExtra("close_type", 2);
        // Both known types finish after the default back handling, but only type 1 posts the
        // event. Other values rely on the default handling alone.
        if (closeType == 2) {
            finish();
        } else if (closeType == 1) {
            EventBus.getDefault().post(new ToggleFlag(true));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccrlsdk_activity_person);
        ImageView head = ((ImageView) findViewById(R.id.img_anchor_avatar));
        FaceImageHelper.displayFace(LivePersonActivity.this, head, UserConfig.getUserPUrl(), UserConfig.getUserPType());
        ((TextView) findViewById(R.id.tv_anchor_name)).setText(UserConfig.getUserNickName());

        TextView fansNum = ((TextView) findViewById(R.id.tv_fans_num));
        int fansNumber = UserInfoManager.getInstance().followerNum;
        //大于1万的数字为大数，需要除以10000显示
        String bigNumberFormat = "";
        String fansNumberString;
        // Only counts above 10000 are divided, so 25000 passes 2.5 to the format, while exactly
        // 10000 takes the plain branch and shows 10000.
        if (fansNumber > 10000) {
            fansNumberString = String.format(Locale.getDefault(), bigNumberFormat, fansNumber / 10000.0D);
        } else {
            fansNumberString = fansNumber + "";
        }
        fansNum.setText(fansNumberString);

        TextView liveAddrView = ((TextView) findViewById(R.id.tv_live_address));
        StringBuilder sb = new StringBuilder("");
        // The address input is the CCID followed by a slash, for example 12345/. buildSecureUrl
        // turns it into the text shown and later copied.
        sb.append(UserConfig.getUserCCID()).append("/");
        String ccid = sb.toString();
        String liveUrlText = LiveAppUtils.buildSecureUrl(ccid);
        liveAddrView.setText(liveUrlText);

        final EditText wordTextView = (EditText) findViewById(R.id.ev_live_title);
        wordTextView.setText(LiveInfoManager.getInstance().getLiveTitle());
        //默认不需要保存
        final TextView save = ((TextView) findViewById(R.id.tv_save));
        // The Boolean tag on the save view holds the save state. TitleWatcher gets this same view,
        // so the state lives on the view and not in a field.
        save.setTag(false);
        // The cursor is placed after the preset title so typing continues at its end.
        wordTextView.setSelection(LiveInfoManager.getInstance().getLiveTitle().length());
        wordTextView.addTextChangedListener(new TitleWatcher(this, save, wordTextView));

        save.setOnClickListener(new SaveClickListener(this, wordTextView));
        //复制事件
        ((TextView) findViewById(R.id.tv_copy)).setOnClickListener(new CopyClickListener(this, liveAddrView));

        setTitleText("");
        // Type 1 posts ToggleFlag(false) on entry, and onBackAct, onCloseAct and onBackPressed
        // post the matching true on exit.
        if (getIntent().getIntExtra("close_type", 2) == 1) {
            EventBus.getDefault().post(new ToggleFlag(false));
        }

        String from = getIntent().getStringExtra("from");
        // TextUtils.equals accepts null, so a missing from extra keeps the title bar visible.
        if (TextUtils.equals(from, "from_float_window")) {
            titleBar.setVisibility(View.GONE);
        }
    }

    public static void launch(String from, int closeType) {
        // If there is a top activity, it starts the screen inside its task. Otherwise the
        // application context is used, which needs FLAG_ACTIVITY_NEW_TASK.
        if (AppContext.getTopActivity() != null) {
            Intent intent = new Intent(AppContext.getTopActivity(), LivePersonActivity.class);
            intent.putExtra("close_type", closeType);
            intent.putExtra("from", from);
            AppContext.getTopActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(AppContext.getApplication(), LivePersonActivity.class);
            intent.putExtra("close_type", closeType);
            intent.putExtra("from", from);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getApplication().startActivity(intent);
        }
    }
}
