// Stand-in for the MPay SDK's reader of the page a login screen intent asks for (EXTRA_PAGE).
package com.netease.mpay.intent;

import android.content.Intent;

import com.netease.mpay.LoginPages;

public class LoginPageParser {
    public static final String EXTRA_PAGE = "com.netease.mpay.login_page";

    public static LoginPages.LoginPage parse(Intent intent) {
        String page = intent == null ? null : intent.getStringExtra(EXTRA_PAGE);
        try {
            return page == null ? null : LoginPages.LoginPage.valueOf(page);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
