// Stand-in for the MPay SDK's third-party login result: sent as a broadcast (extras EXTRA_RESULT,
// EXTRA_DATA) to the MPay login screen waiting for it, after which the callback activity that sent
// it closes. StateVerifier keeps the state MPay put in its login request and checks the answer's.
package com.netease.mpay.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ShareAuthResult {
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_DATA = "data";

    public final int result;
    public final String data;

    public ShareAuthResult(int result, String data) {
        this.result = result;
        this.data = data;
    }

    public void send(Context context, String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName())
                .putExtra(EXTRA_RESULT, result).putExtra(EXTRA_DATA, data));
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static class StateVerifier {
        private final SharedPreferences preferences;

        public StateVerifier(Context context) {
            preferences = context.getSharedPreferences("netease_mpay_auth_state", Context.MODE_PRIVATE);
        }

        /** A new state for a login request. */
        public String create() {
            String state = UUID.randomUUID().toString();
            preferences.edit().putString("state", state).commit();
            return state;
        }

        /** True once for the state of the pending request. */
        public boolean verify(String state) {
            String expected = preferences.getString("state", null);
            preferences.edit().remove("state").commit();
            return expected != null && expected.equals(state);
        }
    }
}
