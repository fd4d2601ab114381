/*
 * Schedules and cancels per-request timeout alarms. Each alarm is a one-shot alarm that later
 * sends the "com.netease.cc.tcp.re-connect" broadcast with the sid, cid and data of one request.
 * start picks the delay, builds the PendingIntent and records it in mTimeoutMap under the
 * "sid_cid" key. cancel and cancelAll cancel the alarms and drop the map entries.
 * postRegistedTcpTimeoutEvent turns a stored key back into sid/cid and posts a timeout event
 * through TcpConnectTimeoutHelper, except for the three pairs listed in whiteList.
 */
package com.netease.cc.common.tcp;

import app.support.text.builder.LogBuilder;
import app.common.base.module.util.StringUtils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.netease.cc.common.log.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TcpConnectTimeout {

    /**
     * Keyed by getKey's "sid_cid" string, with one entry per pair, since a later put replaces the
     * earlier one. It is a ConcurrentHashMap, so cancelAll can remove entries while iterating
     * keySet without a ConcurrentModificationException.
     */
    public static final  Map<String,PendingIntent> mTimeoutMap = new ConcurrentHashMap<>();
    public static final int QUICK_TIMEOUT_INTERVAL = 5 * 1000;

    // 使用快速超时的 sid/cid
    public static HashSet<String> whiteList = new HashSet<>();

    static {
        whiteList.add(getKey(0, 0));
        whiteList.add(getKey(6144, 5));
        whiteList.add(getKey(6144, 105));
    }


    public static void start(Context context, int sid, int cid, String data) {

        long time =
                PreferenceManager.getDefaultSharedPreferences(context).getLong("tcpconnecttimeout",TcpConstants.TCPTIMEOUT);

        // Example: sid 6144, cid 5 gives key "6144_5", which is whitelisted, so the alarm fires
        // after 5000 ms. Any other pair uses the "tcpconnecttimeout" preference, or
        // TcpConstants.TCPTIMEOUT when it is unset.
        long timeout  = whiteList.contains(getKey(sid, cid)) ? QUICK_TIMEOUT_INTERVAL : time;
        long tims = System.currentTimeMillis() + timeout;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        PendingIntent pendingIntent = buildAndAddIntent(context, sid, cid, data);
        // RTC is a wall-clock alarm that does not wake the device, so the broadcast can arrive
        // later than tims while the device sleeps.
        alarmManager.set(AlarmManager.RTC, tims, pendingIntent);
    }

    public static void cancelAll(Context context){
        try {
            for (String key:mTimeoutMap.keySet()) {
                Log.i("TAG_CONNECT", "cancelAll mTimeoutMap key: " + key, true);
                // A key removed by another thread since keySet was read makes get return null.
                // cancelIntent then returns false and the entry is left alone.
                boolean cancelResult = cancelIntent(context, mTimeoutMap.get(key), key);
                Log.i("TAG_CONNECT", String.format("cancelAll cancelResult: %s key = %s  ",cancelResult,key), false);
                if (cancelResult) {
                    mTimeoutMap.remove(key);
                }
            }
        }catch (Exception e){
            Log.e("TAG_CONNECT",LogBuilder.begin("cancelAll error: ").append(e.getMessage()).toString(),false);
            e.printStackTrace();
        }

    }

    public static void cancel(Context context, int sid, int cid) {
        String key = getKey(sid, cid);
        // Cancels with a freshly built PendingIntent that has the same action and request code,
        // not with the instance stored in mTimeoutMap.
        PendingIntent shouldCancelIntent = buildCancelIntent(context, sid, cid);
        boolean cancelResult = cancelIntent(context, shouldCancelIntent, key);
        if (cancelResult) {
            mTimeoutMap.remove(key);
        }
    }

    public static boolean cancelIntent(Context context, PendingIntent shouldCancelIntent, String key) {
        // Returns true whenever an intent and a non-empty key are given, whether or not an alarm
        // was actually pending.
        if (shouldCancelIntent != null && StringUtils.isNotEmpty( key)) {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
            alarmManager.cancel(shouldCancelIntent);
            return true;
        }
        return false;
    }


    /**
     * 解析 key 中的 sid/cid，通过Event将超时消息dispatch
     */
    public static void postRegistedTcpTimeoutEvent(String key){
        // A malformed key comes back as {0,0}, which the check below treats as a listed pair, so
        // no event is posted.
        int[] sid_cid = getSid_Cid(key);
        int sid = sid_cid[0];
        int cid = sid_cid[1];
        Log.i("TAG_CONNECT", "cancelAll sid: " + sid +" cid: "  + cid, true);

        if((sid == 0 && cid == 0) || (6144 == sid && 105 == cid) ||(6144 == sid && 5 == cid) ) {

            Log.i("TAG_CONNECT", "tcp连接超时、获取Rc4key超时、注册设备超时、心跳超时 或者sid cid值异常，不需要模拟tcp超时event "
                            + " ==sid: " + sid +" cid: "  + cid,
                    true);
            return;
        }


        TcpConnectTimeoutHelper.sendTcpTimeoutEvent(sid,cid,new JsonData());
    }


    public static int[] getSid_Cid(String key) {
        // Starts as {0,0} and stays so for an empty key, a key that does not split into exactly
        // two parts, or a parse exception. Example: "6144_105" gives {6144,105}, and "1_2_3" gives
        // {0,0}.
        int sid_cid[] = {0,0};
        try {
            if(StringUtils.isNotEmpty( key)) {

                String sid_cid_array[] = key.split("_");

                if(sid_cid_array.length == 2) {

                    int sid = StringUtils.parseInt(sid_cid_array[0]);
                    int cid = StringUtils.parseInt(sid_cid_array[1]);
                    sid_cid[0] = sid;
                    sid_cid[1] = cid;

                }
            }
        }catch (Exception e){
            Log.e("TAG_CONNECT",LogBuilder.begin("getSid_Cid error").append(e.getMessage()).toString(),true);
            e.printStackTrace();
        }

        return sid_cid;

    }

    public static String getKey(int sid, int cid) {
        // The "_" separator must match the split in getSid_Cid. Example: (6144, 5) gives "6144_5".
        return sid+"_"+cid;
    }

    public static PendingIntent buildCancelIntent(Context context, int sid, int cid) {

        if(sid == 0 && cid == 0) {
            Log.d("TAG_CONNECT", "CONNECT_TCP: cancel tcp connect broadcast", true);

        }
        return createTcpReConnectIntent(context, sid, cid, null);
    }

    public static PendingIntent buildAndAddIntent(Context context, int sid, int cid, String data) {
        PendingIntent pendingIntent = createTcpReConnectIntent(context, sid, cid, data);

        if(sid == 0 && cid == 0) {
            Log.d("TAG_CONNECT", "CONNECT_TCP:create tcp connect broadcast", true);

        }


        // Records the intent so cancelAll can find it later. An existing entry for the same pair
        // is overwritten.
        mTimeoutMap.put(getKey(sid, cid), pendingIntent);
        return pendingIntent;
    }

    public static PendingIntent createTcpReConnectIntent(Context context, int sid, int cid, String data) {
        Intent intent = new Intent("com.netease.cc.tcp.re-connect");
        int requestCode = getRequestCode(sid, cid);
        intent.putExtra("param_sid", sid);
        intent.putExtra("param_cid", cid);
        intent.putExtra("param_data", data == null ? "" : data);
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code and
        // intent before creating this one, so the new extras take effect.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The request code packs sid (high 16 bits) and cid (low 16 bits), so each pair has its own
     * PendingIntent. If either value is -1, the request code is 0.
     */
    public static int getRequestCode(int sid, int cid){
        if (sid != -1 && cid != -1) {
            // Only the low 16 bits of each value are kept. Example: sid 6144 (0x1800), cid 5 gives
            // 0x18000005 = 402653189. Pairs with sid or cid equal to -1 share code 0 with pair
            // (0,0).
            return (sid & 0xffff) << 16 | (cid & 0xffff);
        } else {
            return 0;
        }

    }
}
