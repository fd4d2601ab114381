/*
 * Blocks reading the socket into fromServer, then logs once reading ends.
 */
package com.netease.l10.performaengine;

import android.util.Log;

class Receiver implements Runnable {

    public void run() {
        Performaengine.RevcieVivo();

        Log.d("PerfSdkListen", "Receiver runnable finish!");
    }

}
