/*
 * Adapts the Xhs share SDK to the SdkBase plugin interface so the host can share image or video
 * notes through it. init registers the app key with a global config and installs one share
 * callback. share() builds an XhsNote from ShareInfo and hands it to XhsShareSdk.shareNote, and
 * the outcome reaches the host later when that callback calls shareFinished. Local file paths
 * become content URIs through UniRedBookFileProvider, under the same authority string set in the
 * config. Login is a stub that reports done at once, and extendFunc answers only messages
 * addressed to this channel.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkRedBookShare extends SdkBase {

    private static final String TAG = "SdkRedBookShare";
    // sdk版本号
    private static final String SDK_VERSION = "1.1.4";

    private SdkBase base;


    /**
     * Sets both INNER_MODE properties to 1 as soon as the plugin is constructed, before init runs.
     */
    public SdkRedBookShare(Context context) {
        super(context);
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init...");
        UniSdkUtils.d(TAG, "Channel:" + SdkMgr.getInst().getChannel());
        Activity activity = (Activity) myCtx;
        String appKey = getPropStr("APP_KEY");
        UniSdkUtils.d(TAG, "appkey:" + appKey);
        XhsShareGlobalConfig config = new XhsShareGlobalConfig();
        config.setEnableLog(true);
        config.setClearCacheWhenShareComplete(true);
        config.setCacheDirPath(myCtx.getCacheDir().getPath());
        // This authority must equal the one built in getFileUri, so that content URIs made for
        // local files match what the share SDK was configured with.
        config.setFileProviderAuthority(myCtx.getPackageName() + ".xhsshare.fileprovider");
        UniSdkUtils.d(TAG, "CacheDir:" + myCtx.getCacheDir().getPath());
        // Both registration callbacks only log; nothing here waits on them or reports a failed
        // registration to the init listener.
        XhsShareSdk.registerApp(myCtx, appKey, config, new XhsShareRegisterCallback() {
            @Override
            public void onSuccess() {
                UniSdkUtils.d(TAG, "init onSuccess");
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                UniSdkUtils.d(TAG, "init onError:" + errorCode);
                UniSdkUtils.d(TAG, "init onError msg:" + errorMessage);
                if (null != e) {
                    e.printStackTrace();
                }
            }
        });

        // This is the single share callback for every note that share() sends. Each of its three
        // outcomes ends in shareFinished, true on success and false on either error form, which is
        // why share() never reports success itself.
        XhsShareSdk.setShareCallback(new XhsShareCallback() {
            @Override
            public void onSuccess(String sessionId) {
                UniSdkUtils.d(TAG, "XhsShareSdk.setShareCallback onSuccess:" + sessionId);
                shareFinished(true);
            }

            @Override
            public void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable) {
                UniSdkUtils.d(TAG, "XhsShareSdk.setShareCallback onError:" + sessionId + ";" + errorCode + ";" + errorMessage);
                if (null != throwable) {
                    throwable.printStackTrace();
                }
                shareFinished(false);
            }

            @Override
            public void onError2(String sessionId, int error, int errorCode, String errorMessage, Throwable throwable) {
                UniSdkUtils.d(TAG, "XhsShareSdk.setShareCallback onError:" + sessionId + ";" + error + ";" + errorMessage);
                if (null != throwable) {
                    throwable.printStackTrace();
                }
                shareFinished(false);
            }
        });
        // finishInit is called at once with 2, whatever the registration result turns out to be.
        listener.finishInit(2);
        UniSdkUtils.d(TAG, "init finish...");
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void login() {
        // No account is involved: login reports done with code 0 immediately.
        loginDone(0);
    }

    @Override
    public String getLoginSession() {
        // Without a login this returns the marker "not_login" rather than empty, unlike
        // getLoginUid below, which gives an empty string.
        if (hasLogin()) {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public void openManager() {
    }

    @Override
    public void share(ShareInfo shareInfo) {
        // An exception thrown while building or sending the note lands in the catch and reports a
        // failed share; otherwise the result arrives later through the callback set in init.
        try {
            UniSdkUtils.d(TAG, "share...");
            UniSdkUtils.d(TAG, "ShareInfo：" + shareInfo.toString());
            if (shareInfo == null) {
                UniSdkUtils.d(TAG, "shareInfo is null");
                shareFinished(false);
                return;
            }
            String text = shareInfo.getText();
            String image = shareInfo.getImage();
            String title = shareInfo.getTitle();
            String shareThumb = shareInfo.getShareThumb();
            String desc = shareInfo.getDesc();
            String link = shareInfo.getLink();
            String videoUrl = shareInfo.getVideoUrl();
            String tag = shareInfo.getTag();
            String extJson = shareInfo.getExtJson();
            Uri contentPath;
            // Only TYPE_IMAGE and TYPE_VIDEO are handled; any other type sends nothing and calls
            // no shareFinished.
            if ("TYPE_IMAGE".equals(shareInfo.getType())) {
                final XhsNote xhsNote = new XhsNote();
                xhsNote.setTitle(title);
                xhsNote.setContent(text);
                // image holds one or more sources joined by ';'. An entry starting with "http"
                // (https too) is passed as a URL, and any other entry is treated as a local path
                // and turned into a content URI; for example "a.jpg;b.jpg" gives two local-file
                // resources in that order.
                String[] paths = image.split(";");
                List<XhsImageResourceBean> pictures = new ArrayList<>();
                for (String path : paths) {
                    if (path != null && path.startsWith("http")) {
                        XhsImageResourceBean picture = XhsImageResourceBean.fromUrl(path);
                        pictures.add(picture);
                    } else if (path != null) {
                        File file = new File(path);
                        contentPath = getFileUri(myCtx, file);
                        UniSdkUtils.d(TAG, "contentPath:" + contentPath.toString());
                        XhsImageResourceBean picture = new XhsImageResourceBean(contentPath);
                        pictures.add(picture);
                    }
                }
                XhsImageInfo xhsImageInfo = new XhsImageInfo(pictures);
                xhsNote.setImageInfo(xhsImageInfo);
                String sessionId = XhsShareSdk.shareNote(myCtx, xhsNote);
                UniSdkUtils.d(TAG, "sessionId:" + sessionId);
            } else if ("TYPE_VIDEO".equals(shareInfo.getType())) {
                final XhsNote xhsNote = new XhsNote();
                xhsNote.setTitle(title);
                xhsNote.setContent(text);
                // For video, image is the single cover and videoUrl the clip. Each goes through
                // the same URL-or-local-path test, and a null source leaves its bean null when
                // passed to XhsVideoInfo.
                XhsImageResourceBean coverImage = null;
                XhsVideoResourceBean video = null;
                if (image != null && image.startsWith("http")) {
                    coverImage = XhsImageResourceBean.fromUrl(image);
                } else if (image != null) {
                    File file = new File(image);
                    contentPath = getFileUri(myCtx, file);
                    UniSdkUtils.d(TAG, "contentPath:" + contentPath);
                    coverImage = new XhsImageResourceBean(contentPath);
                }
                if (videoUrl != null && videoUrl.startsWith("http")) {
                    video = XhsVideoResourceBean.fromUrl(videoUrl);
                } else if (videoUrl != null) {
                    File file = new File(videoUrl);
                    contentPath = getFileUri(myCtx, file);
                    UniSdkUtils.d(TAG, "contentPath:" + contentPath.toString());
                    video = new XhsVideoResourceBean(contentPath);
                }
                XhsVideoInfo xhsVideoInfo = new XhsVideoInfo(video, coverImage);
                xhsNote.setVideoInfo(xhsVideoInfo);
                String sessionId = XhsShareSdk.shareNote(myCtx, xhsNote);
                UniSdkUtils.d(TAG, "sessionId:" + sessionId);
            }

        } catch (Exception e) {
            e.printStackTrace();
            shareFinished(false);
        }

    }

    /**
     * Converts an existing file to a content URI through UniRedBookFileProvider, using the same
     * authority as the config in init; a missing file is logged and gives null.
     */
    public Uri getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            Uri contentUri = UniRedBookFileProvider.getUriForFile(context, context.getPackageName() + ".xhsshare.fileprovider", file);
            UniSdkUtils.d(TAG, "contentUri:" + contentUri);
            return contentUri;
        } else {
            UniSdkUtils.d(TAG, "file:" + file.getName() + " not exists");
            return null;
        }
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    protected String specialShareChannel(ShareInfo shareInfo) {
        // Only share channel 313 maps to this plugin's channel name; every other code returns an
        // empty string.
        if (shareInfo.getShareChannel() == 313) {
            return getChannel();
        }
        return "";
    }

    @Override
    public boolean hasPlatform(String partName) {
        // Returns true only when partName matches "xhsshare" ignoring case and the share app is
        // installed; for example "XHSSHARE" on a device without the app gives false.
        if (this.getChannel().equalsIgnoreCase(partName)) {
            UniSdkUtils.d(TAG, "channel不为空");
            return XhsShareSdkTools.isXhsInstalled(myCtx);
        } else {
            return false;
        }
    }

    @Override
    public String getChannel() {
        return "xhsshare";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Appends "(1)" to the SDK version, giving "1.1.4(1)".
     */
    @Override
    protected String getUniSDKVersion() {
        // 第三方默认使用x.x.x(1)方式
        return getSDKVersion() + "(1)";
    }

    private OnShareListener originalListener = null;

    @Override
    public void extendFunc(String message) {
        // channel stays empty until it is parsed, so the catch below can tell whether the message
        // was already known to target a channel.
        String channel = "";
        try {
            JSONObject msg = new JSONObject(message);
            String methodId = msg.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            channel = msg.optString("channel");
            // A message naming another channel is ignored. One with no channel falls through but
            // gets no reply, because the reply below needs both a methodId and a channel.
            if (!TextUtils.isEmpty(channel)) {
                if (!getChannel().equalsIgnoreCase(channel))
                    return;
            }

            // No methodId is implemented here, so any non-empty methodId for this channel is
            // answered with respCode 1. For example {"methodId":"foo","channel":"xhsshare"} comes
            // back with respCode and respMsg added to its original fields.
            if (!methodId.equals("") && !TextUtils.isEmpty(channel)) {
                msg.put("respCode", 1);
                msg.put("respMsg", "methodId not exist");
                extendFuncCall(msg.toString());
            }

        } catch (JSONException ex) {
            // 如果参数错误但有channel, 直接给出错误回调
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + ex.getMessage());
            // Reparses the raw message to echo it back with respCode 10000. This runs only if
            // channel was read before the failure, and a second parse error is dropped.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject msg = new JSONObject(message);
                    msg.put("respCode", 10000);
                    msg.put("respMsg", "未知错误");
                    extendFuncCall(msg.toString());
                } catch (JSONException ex2) {

                }
            }
        }
    }
}
