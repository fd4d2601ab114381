/*
 * Static slots for the success and failure tasks of a real-name check; set stores both at once,
 * after checkInit makes sure both ThreadLocal holders exist.
 */
package sdk.lib.record.auth.zhima;

/**
 * 发起实名认证的一方在此放入认证通过/未通过后要执行的任务，ZhimaAuthActivity 结束时取出执行
 */
public class AuthCallbackHolder {
    /**
     * As ThreadLocals, a stored task is only visible to reads on the thread that called set.
     */
    public static ThreadLocal<Runnable> successCallback = new ThreadLocal<>();
    public static ThreadLocal<Runnable> failureCallback = new ThreadLocal<>();

    public static void checkInit() {
        if (successCallback == null) {
            successCallback = new ThreadLocal<>();
        }
        if (failureCallback == null) {
            failureCallback = new ThreadLocal<>();
        }
    }

    public static void set(Runnable onSuccess, Runnable onFailure) {
        checkInit();
        successCallback.set(onSuccess);
        failureCallback.set(onFailure);
    }
}
