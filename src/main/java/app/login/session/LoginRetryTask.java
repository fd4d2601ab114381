/*
 * Runnable that LoginManager.onLoginTimeout posts to resend the login as an automatic one and then
 * spend one retry. Because onLoginTimeout posts it only while retryCount is above 0, a count of 1
 * allows a single run before the next reset.
 */
package app.login.session;

import app.support.text.builder.LogBuilder;

import com.netease.cc.common.log.Log;

public class LoginRetryTask implements Runnable {
    public final LoginSession session;

    public LoginRetryTask(LoginSession s) {
        session = s;
    }

    @Override
    public void run() {
        Log.i("TAG_LOGIN", LogBuilder.newBuilder(" retry login... mLoginRetryCount:")
                .append(session.retryCount).toString(), true);
        session.autoLogin = true;
        session.relogin();
        session.retryCount--;
    }
}
