// Stand-in for the MPay SDK's list of login pages.
package com.netease.mpay;

public class LoginPages {
    public enum LoginPage {
        LoginActivity(true),
        ExitDialogActivity(false),
        SetRealnameNativeActivity(false),
        NetTestActivity(false);

        private final boolean skin;

        LoginPage(boolean skin) {
            this.skin = skin;
        }

        public boolean needsSkin() {
            return skin;
        }
    }
}
