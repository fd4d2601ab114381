// Stand-in for the game SDK framework's manager (the framework is not part of this project). It
// makes the framework instance from the framework's config (the asset ntunisdk_config.json: its
// properties and, under "channels", the class names of the channel plug-ins, which it creates by
// reflection as the real framework does). The instance passes init, shares, extension calls and
// the activity's lifecycle on to the plug-ins.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.netease.ntunisdk.Version;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    public static final String CONFIG_ASSET = "ntunisdk_config.json";

    private static Framework inst;
    /** The channel plug-ins, by lower-case channel name. */
    private static final Map<String, SdkBase> channels = new LinkedHashMap<String, SdkBase>();

    public static GamerInterface getInst() {
        return inst;
    }

    /** Makes a new framework instance for this activity. */
    public static GamerInterface init(Context ctx) {
        inst = new Framework(ctx);
        return inst;
    }

    public static void destroyInst() {
        inst = null;
        channels.clear();
    }

    static Context getContext() {
        return inst == null ? null : inst.myCtx;
    }

    public static String getBaseVersion() {
        return Version.value;
    }

    static SdkBase getChannelInst(String channel) {
        return channel == null ? null : channels.get(channel.toLowerCase());
    }

    private static List<SdkBase> plugins() {
        return new ArrayList<SdkBase>(channels.values());
    }

    static class Framework extends SdkBase {
        Framework(Context ctx) {
            super(ctx);
            props.clear();
            channels.clear();
            JSONObject config = readConfig(ctx);
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!(config.opt(key) instanceof JSONArray)) {
                    props.put(key, config.optString(key));
                }
            }
            JSONArray names = config.optJSONArray("channels");
            for (int i = 0; names != null && i < names.length(); i++) {
                try {
                    SdkBase plugin = (SdkBase) Class.forName(names.getString(i)).getConstructor(Context.class).newInstance(ctx);
                    channels.put(plugin.getChannel().toLowerCase(), plugin);
                } catch (Exception e) {
                    UniSdkUtils.w(TAG, "channel " + names.optString(i) + " not created: " + e);
                }
            }
        }

        private static JSONObject readConfig(Context ctx) {
            try (InputStream in = ctx.getAssets().open(CONFIG_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "no config: " + e);
                return new JSONObject();
            }
        }

        /** Reports the end of init once every plug-in has finished its own. */
        @Override
        public void init(final OnFinishInitListener listener) {
            final List<SdkBase> list = plugins();
            final int[] left = {list.size()};
            if (list.isEmpty()) {
                listener.finishInit(0);
            }
            for (final SdkBase plugin : list) {
                plugin.init(new OnFinishInitListener() {
                    public void finishInit(int code) {
                        UniSdkUtils.i(TAG, plugin.getChannel() + " finishInit " + code);
                        if (--left[0] == 0) {
                            listener.finishInit(0);
                        }
                    }
                });
            }
        }

        /** A share goes to the plug-in that claims it. */
        @Override
        public void share(ShareInfo shareInfo) {
            for (SdkBase plugin : plugins()) {
                String channel = plugin.specialShareChannel(shareInfo);
                if (channel != null && channel.length() > 0 && channel.equalsIgnoreCase(plugin.getChannel())) {
                    plugin.share(shareInfo);
                    return;
                }
            }
            super.share(shareInfo);
        }

        @Override
        public boolean hasPlatform(String platform) {
            for (SdkBase plugin : plugins()) {
                if (plugin.hasPlatform(platform)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void extendFunc(String json) {
            ntExtendFunc(json);
        }

        @Override
        public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (SdkBase plugin : plugins()) {
                plugin.handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        @Override
        public void handleOnNewIntent(Intent intent) {
            for (SdkBase plugin : plugins()) {
                plugin.handleOnNewIntent(intent);
            }
        }

        @Override
        public void handleOnPause() {
            for (SdkBase plugin : plugins()) {
                plugin.handleOnPause();
            }
        }

        @Override
        public void handleOnResume() {
            for (SdkBase plugin : plugins()) {
                plugin.handleOnResume();
            }
        }

        @Override
        public void handleOnStart() {
            for (SdkBase plugin : plugins()) {
                plugin.handleOnStart();
            }
        }

        @Override
        public void handleOnRestart() {
            for (SdkBase plugin : plugins()) {
                plugin.handleOnRestart();
            }
        }

        @Override
        public void handleOnStop() {
            for (SdkBase plugin : plugins()) {
                plugin.handleOnStop();
            }
        }

        @Override
        public void handleOnBackPressed() {
            for (SdkBase plugin : plugins()) {
                plugin.handleOnBackPressed();
            }
        }

        @Override
        public void handleOnConfigurationChanged(Configuration newConfig) {
            for (SdkBase plugin : plugins()) {
                plugin.handleOnConfigurationChanged(newConfig);
            }
        }

        @Override
        public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
            for (SdkBase plugin : plugins()) {
                plugin.handleOnActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
