/*
 * Posts runnables to the main looper through one shared Handler, which is recreated if it has been
 * set to null. Both short overloads route through postDelayed with an optional token.
 */
package app.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadHandler {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis, null);
    }

    public static void post(Runnable runnable) {
        postDelayed(runnable, 0, null);
    }

    public static void postDelayed(Runnable runnable, long delayMillis, Object token) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        Message message = Message.obtain(mainHandler, runnable);
        if (token != null) {
            // The token's hashCode becomes message.what, so distinct tokens with equal hash codes
            // share a what value; with no token, what stays 0.
            message.what = token.hashCode();
        }
        mainHandler.sendMessageDelayed(message, delayMillis);
    }

    public static void remove(Runnable runnable) {
        if (runnable != null && mainHandler != null) {
            // Removes every pending post of this runnable, whatever token it was posted with.
            mainHandler.removeCallbacks(runnable);
        }
    }
}
