/*
 * Every 300 ms, writes at most one queued string to the socket, roughly three per second; only an
 * interrupt during sleep ends the loop.
 */
package com.netease.l10.performaengine;

class Sender implements Runnable {

    public void run() {
        try {
            while (true) {
                if (!Performaengine.ToServerIsEmpty()) {
                    String message = Performaengine.ToServerTake();
                    Performaengine.SendVivo(message);
                }
                Thread.sleep(300);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
