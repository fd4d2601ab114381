// Stand-in for Unity's player (the engine is not part of this project): it keeps the current
// activity and records and prints each message that the Java layer sends to Unity's scripts.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message sent, as "object/method/argument", in order. */
    public static final List<String> messages = new ArrayList<String>();

    public static void UnitySendMessage(String obj, String method, String arg) {
        String message = obj + "/" + method + "/" + arg;
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println("UnitySendMessage " + message);
    }
}
