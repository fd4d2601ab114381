/*
 * Links TCP request timeouts to the alarm scheduler in TcpConnectTimeout and to the EventBus.
 * start and cancelTcpTimeoutAlarm only forward to TcpConnectTimeout.
 * reportAndSendTcpRequestTimeout loads a "sid-cid" blacklist from online config on first use. It
 * then reports the timeout unless the pair is blacklisted or the client is disconnected, always
 * posts a TCPTimeoutEvent, and finally cancels that pair's alarm.
 */
package com.netease.cc.common.tcp;

import app.common.util.ReportUtil;
import app.common.base.module.util.StringUtils;

import android.content.Context;

import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.tcp.event.TCPTimeoutEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Unified handling tcp timeout logic.
 */

public class TcpConnectTimeoutHelper {

    public static List<String> blackTimeOut = new ArrayList<>();

    /**
     * Set before loading, so a load that throws is not retried later.
     */
    public static boolean isInitBlackTcpTimeOut = false;

    public static void start(int sid, int cid, Context context, JsonData data){
        TcpConnectTimeout.start(context,sid, cid, data.toString());
    }

    public static void cancelTcpTimeoutAlarm(int sid, int cid, Context context){
        TcpConnectTimeout.cancel(context,sid, cid);
    }

    public  static void reportAndSendTcpRequestTimeout(Context context,int sid, int cid, String domain, int ip, JsonData jsonData){

        if(!isInitBlackTcpTimeOut){
            isInitBlackTcpTimeOut = true;
            initBlackTcpTimeOut();
        }

        // Uses "-" rather than the "_" of TcpConnectTimeout.getKey, because this key must match
        // the blacklist entries built in initBlackTcpTimeOut.
        String key = sid +"-" +cid;
        if((!blackTimeOut.contains(key)) && TCPClient.getInstance().isConnected()){
            ReportUtil.sendTcpTimeoutReport(context,sid,cid,domain,ip);
        }

        sendTcpTimeoutEvent(sid,cid,jsonData);
        TcpConnectTimeoutHelper.cancelTcpTimeoutAlarm(sid,cid,context);
    }

    public static void initBlackTcpTimeOut(){
        try {
            String[] values = OnlineAppConfig.getDBValue("tcp_time_out_black", "").split(",");
            for (String s :values) {
                String sidAndCid[] = s.split("-");
                if(sidAndCid.length == 2){
                    int sid = StringUtils.toInt(sidAndCid[0]);
                    int cid = StringUtils.toInt(sidAndCid[1]);
                    // The short casts keep the low 16 bits with sign. Example: config entry
                    // "40971-11" is stored as "-24565-11", so it matches only callers whose sid is
                    // already in short range.
                    String key = (short) sid + "-" + (short) cid;
                    blackTimeOut.add(key);
                }
            }
        }catch (Exception e){
            CLog.w("TcpConnectTimeoutHelper","黑名单",e);
        }
    }

    /**
     * Posted on the default EventBus whether or not a report was sent.
     */
    public static void sendTcpTimeoutEvent(int sid, int cid, JsonData jsonData){
        TCPTimeoutEvent event = new TCPTimeoutEvent();
        event.sid = sid;
        event.cid = cid;
        event.jsonData = jsonData;
        EventBus.getDefault().post(event);
    }
}
