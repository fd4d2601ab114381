/*
 * Checks how the push-address manager picks the next RTMP address after an error and how a render
 * rect sizes its output from the video size. The manager and LiveItem share a retry budget:
 * recording a working address refills it, retries spend it, and some error codes are retried
 * regardless of it.
 */
package com.netease.cc.newlive.ccliveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.cc.newlive.LiveConfig;
import com.netease.cc.newlive.RenderRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The engine's push-address retries and a render rect's output size. */
@RunWith(RobolectricTestRunner.class)
public class PushUrlAndRenderRectTest {

    @Test
    public void retriesPickTheLastGoodThenLanThenFirstAddressWithinTheBudget() {
        PushUrlManager urls = new PushUrlManager();
        LiveItem item = new LiveItem();
        item.liveConfig = new LiveConfig.Builder().build();
        item.liveConfig.setPushUrl("rtmp://b");
        // Recording b as the address that streamed also sets retryCount back to maxRetryCount.
        urls.recordPushUrl(item); // b streamed: the budget is full again
        assertEquals(LiveItem.maxRetryCount, item.retryCount);

        item.liveConfig.getCandidatePushUrls().addAll(Arrays.asList("rtmp://a", "rtmp://192.168.1.2", "rtmp://b"));
        // The order is fixed: -4004 first returns to the last good address b, -4006 then picks the
        // LAN address, and the next -4004 the first candidate; after these three retries the
        // budget reads 0.
        assertTrue(urls.shouldRetry(-4004, item));
        assertEquals("rtmp://b", item.liveConfig.getPushUrl());
        assertTrue(urls.shouldRetry(-4006, item));
        assertEquals("rtmp://192.168.1.2", item.liveConfig.getPushUrl());
        assertTrue(urls.shouldRetry(-4004, item));
        assertEquals("rtmp://a", item.liveConfig.getPushUrl());
        assertEquals(0, item.retryCount);

        assertFalse(urls.shouldRetry(-4004, item)); // no budget, no candidate left
        assertFalse(urls.shouldRetry(-4003, item));
        // -4011 is retried even with no budget and no candidate left.
        assertTrue(urls.shouldRetry(-4011, item)); // always retried
    }

    @Test
    public void outputSizeIsTheRatioOfTheVideoArea() {
        RenderRect rect = new RenderRect.Builder().withInputSize(640, 360).withOutputRatio(-1f, 0f, 1f, -0.5f).build();
        rect.setVideoSize(1280, 720);
        assertEquals(640, rect.getOutputWidth());
        assertEquals(540, rect.getOutputHeight());
    }
}
