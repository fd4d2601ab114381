/*
 * Chooses the push URL for a live from its candidate list and decides which stream errors warrant
 * a retry. It uses a process-wide history of URLs that reached event 1003, together with the
 * per-live retry count.
 */
package com.netease.cc.newlive.ccliveengine;

import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

class PushUrlManager {

    /**
     * Static, so every instance and every live in the process shares it; it only grows.
     */
    private static List<String> urlHistory = new ArrayList<>();

    // 从候选推流地址中选出本次使用的推流地址
    void tryCandidatePushUrl(LiveConfig config) {
        if (config == null || config.getCandidatePushUrls() == null || config.getCandidatePushUrls().isEmpty()) {
            return;
        }

        // The newest history entry that is still a candidate wins, then the first LAN candidate
        // matched below, then the first candidate. For example, history [A,B] with candidates
        // [C,B] picks B and leaves [C].
        String bestPushUrl = "";
        for (int i = urlHistory.size() - 1; i >= 0; --i) {
            String item = urlHistory.get(i);
            if (config.getCandidatePushUrls().contains(item)) {
                LogUtil.LOGF("[multi_pushurl]", "hit available pushurl " + item + " available size:" + urlHistory.size());
                bestPushUrl = item;
                break;
            }
        }

        if (bestPushUrl.isEmpty()) {
            for (String item: config.getCandidatePushUrls()) {
                if (item.contains("192.168")) {
                    bestPushUrl = item;
                    break;
                }
            }
        }

        if (bestPushUrl.isEmpty()) {
            bestPushUrl = config.getCandidatePushUrls().get(0);
        }

        // Removing the choice lets each retry move on to an untried candidate.
        config.removeCandidatePushUrl(bestPushUrl);

        LogUtil.LOGF("[multi_pushurl]", "tryCandidatePushUrls " + bestPushUrl + " candidate left:" + config.getCandidatePushUrls().size());

        config.setPushUrl(bestPushUrl);
    }

    private boolean hasCandidatePushUrls(LiveConfig config) {
        return config.getCandidatePushUrls() != null && !config.getCandidatePushUrls().isEmpty();
    }

    boolean shouldRetry(int errCode, LiveItem liveItem) {
        boolean ret = false;

        // -4011 and -4012 always retry. -4004 and -4006 retry only while retries or candidates
        // remain, spending one retry and moving to the next candidate.
        if (errCode == -4011
                || errCode == -4012
                || ((errCode == -4004 || errCode == -4006)
                    && ((liveItem.retryCount > 0) || hasCandidatePushUrls(liveItem.liveConfig)))) {
            ret = true;
            if (errCode == -4004 || errCode == -4006) {
                if (liveItem.retryCount > 0) {
                    --liveItem.retryCount;
                }

                if (hasCandidatePushUrls(liveItem.liveConfig)) {
                    tryCandidatePushUrl(liveItem.liveConfig);
                }
            }
        }

        if (ret) {
            LogUtil.LOGF("[RetryMgr]", "will retry " + liveItem.retryCount + " candidate urls-" + hasCandidatePushUrls(liveItem.liveConfig));
        }

        return ret;
    }

    void recordPushUrl(LiveItem liveItem) {
        // The retry budget refills on each 1003 only when auto-reconnect is on.
        liveItem.retryCount = liveItem.liveConfig.isAutoReconnect() ? LiveItem.maxRetryCount : 0;
        urlHistory.add(liveItem.liveConfig.getPushUrl());
    }

}
