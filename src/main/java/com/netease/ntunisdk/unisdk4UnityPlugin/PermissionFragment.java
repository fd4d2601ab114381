/*
 * Headless fragment that asks for a set of runtime permissions and reports the answer.
 * PermissionUtils.RequestUserPermissions creates it with a callback and the names in its
 * arguments, and adds it under the tag of REQUEST_CODE. onCreate issues the request.
 * onRequestPermissionsResult passes each result to the callback, then the whole arrays to a
 * multi-permission callback, and finally removes the fragment.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

@SuppressLint("ValidFragment")
public class PermissionFragment extends Fragment {

    private final PermissionUtils.IPermissionGrantCallback grantCallback;
    public static final int REQUEST_CODE = 520520;
    public static final String TAG = "PermissionFragment";

    public static final String REQUEST_PERMISSION_NAMES = "PermissionNames";

    /**
     * Leaves no callback, so results are only logged; a fragment the system recreates through this
     * constructor reports to nobody.
     */
    public PermissionFragment() {
        grantCallback = null;
    }

    public PermissionFragment(PermissionUtils.IPermissionGrantCallback callback) {
        grantCallback = callback;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the names under REQUEST_PERMISSION_NAMES. They are requested
        // under REQUEST_CODE so that the matching result can be picked out below.
        requestPermissions(getArguments().getStringArray(REQUEST_PERMISSION_NAMES),
                REQUEST_CODE);
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Bounded by both arrays, so a length mismatch never indexes past either one. Each
            // permission reaches the callback once, granted or denied; the continue only keeps the
            // rationale case from making a second call.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Log.d(TAG, permissions[i] + " denied.\n");
                    if (shouldShowRequestPermissionRationale(permissions[i]) && grantCallback != null) {
                        grantCallback.onPermissionGrantedResult(permissions[i], grantResults[i]);
                        continue;
                    }
                    if (grantCallback != null) {
                        grantCallback.onPermissionGrantedResult(permissions[i], grantResults[i]);
                    }
                } else {
                    Log.d(TAG, permissions[i] + " granted.\n");
                    if (grantCallback != null) {
                        grantCallback.onPermissionGrantedResult(permissions[i], grantResults[i]);
                    }
                }
            }
            if (grantCallback != null && grantCallback instanceof PermissionUtils.IMultiPermissionGrantCallback) {
                ((PermissionUtils.IMultiPermissionGrantCallback) grantCallback).onMultiPermissionGrantedResult(permissions, grantResults);
            }
            // Removing itself frees the REQUEST_CODE tag, which PermissionUtils checks before it
            // starts a new request.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
