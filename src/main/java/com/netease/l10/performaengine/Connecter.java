/*
 * Runs on a pool thread: opens the local socket through Performaengine.Connect and, only when that
 * succeeds, seeds the inbound queue and starts one Sender and one Receiver.
 */
package com.netease.l10.performaengine;

import android.util.Log;

class Connecter implements Runnable {

    public void run() {
        if (Performaengine.Connect()) {

            Log.d("PerfSdkListen", "vivo Connect!");
            try {
                Performaengine.fromServer.put("{\"-1\":\"-1\"}");

                Performaengine.StartRunnable(new Sender());
                Performaengine.StartRunnable(new Receiver());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
