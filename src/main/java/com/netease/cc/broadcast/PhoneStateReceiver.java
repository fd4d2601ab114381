/*
 * Posts an empty PhoneStateEvent to the default EventBus on each call-state broadcast that reports
 * ringing, idle or off-hook, and on each new outgoing call. The same event object is created per
 * broadcast and carries no state, so subscribers only learn that something changed and must query
 * the call state themselves.
 */
package com.netease.cc.broadcast;

import app.network.PhoneStateEvent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 监听通话状态变化，并通过 EventBus 发送事件
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is used without a null check, so a null intent throws here.
        String action = intent.getAction();
        // 获取事件对象
        PhoneStateEvent phoneStateEvent = new PhoneStateEvent();

        if(TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)){
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The three cases post the same event; a call state other than these three posts
            // nothing.
            switch (tm.getCallState()){
                case TelephonyManager.CALL_STATE_RINGING://电话响铃
                    EventBus.getDefault().post(phoneStateEvent);
                    break;

                case TelephonyManager.CALL_STATE_IDLE: // 电话挂断
                    EventBus.getDefault().post(phoneStateEvent);
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK: // 接通电话
                    EventBus.getDefault().post(phoneStateEvent);
                    break;
            }
        }else if(Intent.ACTION_NEW_OUTGOING_CALL.equals(action)){
            // Outgoing calls post without reading TelephonyManager, so the event fires before any
            // call-state change is reported.
            EventBus.getDefault().post(phoneStateEvent);
        }
    }
}
