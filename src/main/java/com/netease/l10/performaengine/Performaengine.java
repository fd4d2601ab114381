/*
 * Keeps one process-wide local socket connection, with all of its state in static fields. Callers
 * queue outbound strings with SendThread or BindCPU. A Sender thread drains toServer to the
 * socket, and a Receiver thread puts each chunk it reads into fromServer for FromServerTake.
 * InitVivo starts everything by running a Connecter on the pool, and Destroy closes the streams
 * and the socket.
 */
package com.netease.l10.performaengine;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class Performaengine {

    protected static boolean isInit = false;
    /**
     * Replaced by null when Connect fails, which is why Destroy checks it before closing.
     */
    protected static LocalSocket socket = new LocalSocket();
    protected static InputStream inputStream;
    protected static OutputStream outputStream;
    protected static LinkedBlockingQueue<String> toServer = new LinkedBlockingQueue<String>();
    protected static LinkedBlockingQueue<String> fromServer = new LinkedBlockingQueue<String>();
    /**
     * A cached pool gives the long-running Sender and Receiver their own threads.
     */
    protected static ExecutorService service = Executors.newCachedThreadPool();


    public static void StartRunnable(Runnable runnable) {
        service.submit(runnable);
    }

    /**
     * Blocks until an entry arrives; on interrupt it returns the empty string, which callers can't
     * tell apart from an empty message. FromServerTake behaves the same way on the inbound queue.
     */
    public static String ToServerTake() {
        String message = "";
        try {
            message = toServer.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return message;
    }


    public static boolean ToServerIsEmpty() {
        return toServer.isEmpty();
    }


    public static boolean FromServerIsEmpty() {
        return fromServer.isEmpty();
    }

    public static String FromServerTake() {
        String message = "";
        try {
            message = fromServer.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return message;
    }

    public static void ShowAllThreadID() {
        ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
        ThreadGroup topGroup = currentGroup;

        // Climbs to the root group so enumerate lists every live thread, not only those in the
        // caller's group.
        while (null != currentGroup) {
            topGroup = currentGroup;
            currentGroup = currentGroup.getParent();
        }


        // activeCount is only an estimate, so the array gets double room; e.g. 10 active gives 20
        // slots, enumerate fills 12, and a 12-element copy is logged.
        int slackSize = topGroup.activeCount() * 2;

        Thread[] slackThreads = new Thread[slackSize];

        int actualSize = topGroup.enumerate(slackThreads);

        Thread[] atualThreads = new Thread[actualSize];

        System.arraycopy(slackThreads, 0, atualThreads, 0, actualSize);

        Log.d("PerfSdkListen", "Threads size is " + atualThreads.length);

        for (Thread thread : atualThreads) {
            Log.d("PerfSdkListen", "Thread name : " + thread.getName() + " Thread id :" + thread.getId());
        }
    }

    /**
     * Only the first call logs the threads and starts a Connecter; later calls do nothing.
     */
    public static void InitVivo() {
        if (!isInit) {
            isInit = true;
            ShowAllThreadID();
            StartRunnable(new Connecter());
        }
    }
    public static void BindCPU() {
        try {
            // myTid is the calling thread's id, so the message names whichever thread calls
            // BindCPU; e.g. tid 4321 queues {"14":"4321"} for the Sender.
            int pid = android.os.Process.myTid();

            String pidStr = pid + "";
            JSONObject jsout = new JSONObject();
            jsout.put("14", pidStr);

            Log.d("PerfSdkListen", "bindCPU thread id " + pidStr);
            SendThread(jsout.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static boolean Connect() {

        try {
            // The one-argument address is in the abstract namespace; on failure socket is set to
            // null and Connecter starts neither Sender nor Receiver.
            socket.connect(new LocalSocketAddress("perfsdkmon"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            socket = null;
            return false;
        }
    }

    public static void SendThread(String string) {
        try {
            toServer.put(string);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void SendVivo(String string) {

        try {

            // Kept in the static field so Destroy can close it; getBytes uses the default charset
            // and adds no delimiter between messages.
            outputStream = socket.getOutputStream();
            if (null != outputStream) {
                outputStream.write(string.getBytes());
                Log.d("PerfSdkListen", "SendVivo " + string);
                outputStream.flush();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void RevcieVivo() {

        try {
            inputStream = socket.getInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] byteArray = new byte[502];
            int n = 0;
            int len = 0;
            Log.d("PerfSdkListen", "RevcieVivo ");

            // Runs until read returns -1 because the peer closed, or until an IOException; each
            // read of up to 502 bytes becomes its own fromServer entry, so one long message can
            // arrive as several strings.
            while ((n = inputStream.read(byteArray)) != -1) {
                len += n;
                Log.d("PerfSdkListen", "Performaengine socket read n= " + n);
                outputStream.write(byteArray, 0, n);
                String strInputstream = new String(outputStream.toByteArray());
                // Without reset, each entry would repeat all the earlier chunks.
                outputStream.reset();
                Log.d("PerfSdkListen", "Performaengine socket read n string= " + strInputstream);
                String message = strInputstream;
                try {
                    Performaengine.fromServer.put(message);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void Destroy() {
        Log.d("PerfSdkListen", "Destroy !");
        // One try covers all three closes, so a failure in one skips the closes after it.
        try {

            if (null != inputStream) {
                inputStream.close();
            }
            if (null != outputStream) {
                outputStream.close();
            }
            if (null != socket) {
                socket.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
