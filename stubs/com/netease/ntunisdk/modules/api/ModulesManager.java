// Stand-in for the game SDK framework's module router (the framework is not part of this project):
// it serves the "permission" module's requestPermission: it asks the current activity for a
// permission not yet granted and answers the caller's registered callback with the state found
// when asked (result 0 granted, 1 not yet).
package com.netease.ntunisdk.modules.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ModulesManager {
    private static final ModulesManager inst = new ModulesManager();
    private final Map<String, ModulesCallback> callbacks = new HashMap<String, ModulesCallback>();

    public static ModulesManager getInst() {
        return inst;
    }

    public void addModuleCallback(String source, String module, ModulesCallback callback) {
        callbacks.put(source + "/" + module, callback);
    }

    public String extendFunc(String source, String module, String json) {
        try {
            JSONObject request = new JSONObject(json);
            if ("permission".equals(module) && "requestPermission".equals(request.optString("methodId"))) {
                String permission = request.optString("permissionName");
                Activity activity = UnityPlayer.currentActivity;
                boolean granted = activity != null
                        && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                if (!granted && activity != null && Build.VERSION.SDK_INT >= 23) {
                    activity.requestPermissions(new String[]{permission}, 0);
                }
                request.put("result", granted ? 0 : 1);
                ModulesCallback callback = callbacks.get(source + "/" + module);
                if (callback != null) {
                    callback.extendFuncCallback(source, module, request.toString());
                }
                return request.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
