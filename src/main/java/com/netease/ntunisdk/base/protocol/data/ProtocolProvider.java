/*
 * Fetches a JSON descriptor for the user agreement from the COMPACT_URL property or a built-in
 * default address. It caches the descriptor's localized dialog strings in preferences and saves
 * the downloaded full text to a file named by id and version. It also records which id-version
 * pair each user confirmed. updateProtocol must run first, because it sets protocolId, and every
 * preference key and file name the other methods use is built from it; until then protocolId is 0.
 * getProtocolText reads the saved file for the stored version or falls back to a bundled asset.
 * needsProtocolConfirm compares a user's stored pair with the current one.
 */
package com.netease.ntunisdk.base.protocol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.FileUtil;
import com.netease.ntunisdk.base.utils.NetUtil;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议内容以及其版本号管理
 */
public class ProtocolProvider{
    private static final String TAG = "UniSDK-protocol-provider";

    private Context context;

    /**
     * Preferences file "UniSDK_protocol_new" holds "title<id>"-style strings, "i18n_id",
     * "protocol_<id>" mapped to the saved text version, and each userId mapped to the "id-version"
     * string that user confirmed.
     */
    private SharedPreferences preferences;
    /**
     * Localized dialog strings; null when neither the cache nor the descriptor gave a non-empty
     * set.
     */
    private I18nProtocol i18n;
    /**
     * Taken from the descriptor's "VersionId.Id"; 0 until updateProtocol parses it, and part of
     * every key and file name below.
     */
    private int protocolId;

    public ProtocolProvider(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("UniSDK_protocol_new", Context.MODE_PRIVATE);
    }

    /**
     * Cached strings are published first, so a failed or malformed download still leaves them
     * available while protocolId stays 0.
     */
    public final void updateProtocol() {
        i18n = null;
        protocolId = 0;
        // A missing or whitespace-only COMPACT_URL falls back to the built-in default descriptor
        // address.
        String requestUrl = SdkMgr.getInst().getPropStr("COMPACT_URL");
        if (requestUrl == null || TextUtils.isEmpty(requestUrl.trim())) {
            requestUrl = "https://sdk.update.vendor.example/html/latest_default.json";
        }
        UniSdkUtils.i(TAG, "latest protocol requestUrl = " + requestUrl);

        // protocolId was just reset to 0, so this lookup depends on the stored "i18n_id" to find
        // the last saved strings.
        I18nProtocol i18n = I18nObjectFromPreferences();
        if (i18n != null) {
            UniSdkUtils.i(TAG, "I18nObjectFromPreferences : " + i18n.toString());
        }
        this.i18n = i18n;
        if (i18n != null) {
            // These flags are true only when the request address exactly matches one of the fixed
            // v36/v39 descriptor addresses.
            i18n.twV36Url = isTwV36Url(requestUrl);
            i18n.twV39Url = isTwV39Url(requestUrl);
        }

        String result = NetUtil.doGet(requestUrl);
        UniSdkUtils.i(TAG, "latest protocol result = " + result);

        if (!TextUtils.isEmpty(result)) {

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "jsonException >> " + e.getMessage());
                return;
            }

            JSONObject version = jsonObject.optJSONObject("VersionId");
            if (version != null) {
                protocolId = version.optInt("Id");
                UniSdkUtils.i(TAG, "get protocolId = " + protocolId);
                // A non-positive id stops here, so nothing is cached or downloaded.
                if (protocolId <= 0) {
                    return;
                }

                JSONObject i18nObj = jsonObject.optJSONObject("i18n");
                if (i18nObj != null) {
                    // All four strings are stored under id-suffixed keys even when empty, and
                    // "i18n_id" is pointed at this id so the next start reads them.
                    i18n = I18nObjectFromJson(i18nObj);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("title" + protocolId, i18n.title);
                    editor.putString("confirm" + protocolId, i18n.confirm);
                    editor.putString("accept" + protocolId, i18n.accept);
                    editor.putString("reject" + protocolId, i18n.reject);
                    editor.putInt("i18n_id", protocolId);
                    editor.commit();

                    if (!i18n.isEmpty()) {
                        UniSdkUtils.i(TAG, "I18nObjectFromJson : " + i18n.toString());
                    } else {
                        // An all-empty set replaces any cached strings with null, so getI18n
                        // returns null.
                        i18n = null;
                    }
                    this.i18n = i18n;
                    if (this.i18n != null) {
                        // The flags are set again because this is a new object, not the one loaded
                        // from preferences.
                        this.i18n.twV36Url = isTwV36Url(requestUrl);
                        this.i18n.twV39Url = isTwV39Url(requestUrl);
                    }
                }


                // The top-level "Id" is the text version, separate from VersionId.Id. Example:
                // VersionId.Id=5, Id=3, stored "protocol_5"=2 gives 3>2, so the text is
                // downloaded; a stored 3 skips the download.
                int version_id = jsonObject.optInt("Id");
                UniSdkUtils.i(TAG, "get version = " + version_id);

                int localVersion = preferences.getInt("protocol_" + protocolId, 0);
                UniSdkUtils.i(TAG, "localVersion = " + localVersion);

                boolean needUpdateProtocol = localVersion <= 0 || version_id > localVersion;
                UniSdkUtils.i(TAG, "needUpdateProtocol = " + needUpdateProtocol);
                //协议需要刷新
                if (needUpdateProtocol) {
                    String text = fetchProtocolText(jsonObject);

                    UniSdkUtils.i(TAG, "latest protocol text = " + text);

                    if (!TextUtils.isEmpty(text)) {
                        String path = getProtocolFilePath(version_id);
                        UniSdkUtils.i(TAG, "latest protocol path = " + path);

                        // The version is recorded only after the file write succeeds, so a failed
                        // write is retried on the next update.
                        if (FileUtil.writeFile(path, text)) {
                            UniSdkUtils.i(TAG, "save protocol info");
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("protocol_" + protocolId, version_id);
                            editor.commit();
                        } else {
                            UniSdkUtils.e(TAG, "save ProtocolText error");
                        }
                    } else {
                        UniSdkUtils.e(TAG, "down ProtocolText error");
                    }
                }
            }
        }
    }

    private static boolean isTwV36Url(String requestUrl) {
        return "http://update.sdk.vendor-global.example/html/latest_v36.tw.json".equals(requestUrl) || "https://sdk.update.vendor-global.example/html/latest_v36.tw.json".equals(requestUrl) ||
                "http://sdk.update.vendor-global.example/html/latest_v36.tw.json".equals(requestUrl) || "https://update.sdk.vendor-global.example/html/latest_v36.tw.json".equals(requestUrl);
    }

    private static boolean isTwV39Url(String requestUrl) {
        return "http://update.sdk.vendor-global.example/html/latest_v39.tw.json".equals(requestUrl) ||
                "https://sdk.update.vendor-global.example/html/latest_v39.tw.json".equals(requestUrl) ||
                "http://sdk.update.vendor-global.example/html/latest_v39.tw.json".equals(requestUrl) ||
                "https://update.sdk.vendor-global.example/html/latest_v39.tw.json".equals(requestUrl);
    }

    //读取远端协议文本内容
    private static String fetchProtocolText(JSONObject jsonObject) {

        // The base64 address is preferred and requires "Hash". The decoded UTF-8 text is kept only
        // if its MD5 hex matches Hash, ignoring case; any decode error yields null. If the base64
        // address is set but Hash is empty, the plain address is not tried. Text from the plain
        // address is taken without any check.
        String protocolText = null;

        String path = jsonObject.optString("FullTextBase64HttpsUrl");
        if (!TextUtils.isEmpty(path)) {
            String md5 = jsonObject.optString("Hash");
            if (!TextUtils.isEmpty(md5)) {
                String resultBase64 = NetUtil.doGet(path);
                if (!TextUtils.isEmpty(resultBase64)) {
                    try {
                        String result = new String(Base64.decode(resultBase64, 0), "UTF-8");
                        String resultMD5 = md5Hex(result);
                        if (md5.equalsIgnoreCase(resultMD5)) {
                            protocolText = result;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            path = jsonObject.optString("FullTextHttpsUrl");
            if (!TextUtils.isEmpty(path)) {
                protocolText = NetUtil.doGet(path);
            }
        }
        return protocolText;
    }

    /**
     * Returns 32 lowercase hex characters, or "" if digesting throws.
     */
    private static String md5Hex(String data) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data.getBytes());

            byte[] binaryData = digest.digest();
            final char[] DIGITS = "0123456789abcdef".toCharArray();
            int binaryLength = binaryData.length;

            final char[] buffer = new char[binaryLength << 1];
            for (int i = 0, j = 0; i < binaryLength; i++) {
                // The mask is needed because the byte is sign-extended to int: (byte)0xA7 is -89,
                // >>>4 gives a large value, and & 0x0F leaves 10, which maps to 'a'.
                buffer[j++] = DIGITS[(binaryData[i] >>> 4) & 0x0F];
                buffer[j++] = DIGITS[binaryData[i] & 0x0F];
            }
            result = new String(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 检查是否需要做用户确认
     * @param userId 用户标识id
     * @return true 需要，false 不需要
     */
    public final boolean needsProtocolConfirm(String userId) {
        // With no stored value a confirmation is required. A stored "5-3" matches only while
        // protocolId is 5 and the saved version is 3, so a new id or version asks the user again.
        String uInfo = preferences.getString(userId, null);
        boolean needConfirm = true;
        if (uInfo != null) {
            UniSdkUtils.i(TAG, "checkProtocolByUid >> uInfo = " + uInfo);
            int localVersion = preferences.getInt("protocol_" + protocolId, 0);
            if (uInfo.equals(protocolId + "-" + localVersion)) {
                needConfirm = false;
            }
        }
        return needConfirm;
    }

    public final void saveConfirmation(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            // A null or empty userId is ignored. The pair is written with apply, so the write
            // finishes asynchronously.
            int protocolVersion = preferences.getInt("protocol_" + protocolId, 0);
            String str = protocolId + "-" + protocolVersion;
            UniSdkUtils.i(TAG, String.format("saveConfirmByUid : [%s,%s]", userId, str));
            preferences.edit().putString(userId, str).apply();
        }
    }

    /**
     * 根据当前id和版本号，对应读取相应的协议文件
     * @return 协议文本内容
     */
    public final String getProtocolText() {
        String protocol;
        // When no text was ever saved the version is 0, and the bundled asset is used unless a
        // matching file exists.
        int protocolIdVersion = preferences.getInt("protocol_" + protocolId, 0);
        String path = getProtocolFilePath(protocolIdVersion);
        File file = new File(path);
        if (!file.exists()) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getFilesDir().getAbsolutePath());
            sb.append("unisdk_protocol_").append(protocolId).append("_").append(protocolIdVersion);
            path = sb.toString();
        }
        UniSdkUtils.i(TAG, "getProtocolText ,path = " + path);
        if (new File(path).exists()) {
            protocol = FileUtil.readFile(path, "UTF-8");
        } else {
            UniSdkUtils.i(TAG, "read default");
            protocol = FileUtil.readAssetsFileAsString(context, "unisdk_protocol_default_txt");
        }

        return protocol;
    }

    /**
     * optString turns absent keys into "", which isEmpty then sees.
     */
    private static I18nProtocol I18nObjectFromJson(JSONObject object) {
        I18nProtocol i18n = new I18nProtocol();
        i18n.title = object.optString("unisdk_protocol_title");
        i18n.confirm = object.optString("unisdk_protocol_confirm");
        i18n.accept = object.optString("unisdk_protocol_accept");
        i18n.reject = object.optString("unisdk_protocol_reject");
        return i18n;
    }

    /**
     * Keys are suffixed with the protocolId they were saved under ("i18n_id"). Returns null when
     * isEmpty() reports no strings.
     */
    private I18nProtocol I18nObjectFromPreferences() {
        I18nProtocol i18n = new I18nProtocol();
        // The current protocolId is used only when "i18n_id" was never written.
        int id = preferences.getInt("i18n_id", protocolId);
        i18n.title = preferences.getString("title" + id, null);
        i18n.confirm = preferences.getString("confirm" + id, null);
        i18n.accept = preferences.getString("accept" + id, null);
        i18n.reject = preferences.getString("reject" + id, null);
        if (i18n.isEmpty()) {
            i18n = null;
        }
        return i18n;
    }

    /**
     * Example: id 5, version 3 gives "unisdk_protocol_5_3" in the app's internal files directory.
     */
    private String getProtocolFilePath(int protocolIdVersion) {
        String mPath = "unisdk_protocol_" + protocolId + "_" + protocolIdVersion;
        File file = new File(context.getFilesDir(), mPath);
        return file.getAbsolutePath();
    }

    public final I18nProtocol getI18n() {
        return i18n;
    }
}
