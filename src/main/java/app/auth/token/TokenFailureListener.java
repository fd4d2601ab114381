/*
 * Logs the tip, then turns a token-flow failure into one onError call on the holder's JwtCallback,
 * with status -1 and null data.
 */
package app.auth.token;

import com.netease.cc.common.log.Log;

public class TokenFailureListener implements UserTokenManager.Listener {

    public final TokenHolder holder;

    public TokenFailureListener(TokenHolder holder) {
        this.holder = holder;
    }

    public void onFailure(String tip) {
        Log.e("NetBase", "令牌获取失败 : " + tip, false);
        if (holder.callback != null) {
            holder.callback.onError(new Exception("令牌获取失败"), -1, null);
        }
    }
}
