package app.auth.token;

/**
 * TokenHolder
 * <p>
 * 处理 jwt
 */
public class TokenHolder {

    /* 接口回调*/   public JwtCallback callback;

    /* 任务 */
    public Runnable retryTask;

    /* 尝试次数 */
    public int retryCount = 4;

    /* 监听 */
    public UserTokenManager.Listener listener;

    /**
     * Binds the listener to this holder, so failures reach its callback.
     */
    public TokenHolder() {
        this.listener = new TokenFailureListener(this);
    }
}
