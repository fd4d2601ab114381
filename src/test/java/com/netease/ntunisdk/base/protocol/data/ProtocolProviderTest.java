/*
 * Checks ProtocolProvider against a MockWebServer that plays the agreement server. Each serve call
 * queues a JSON config with a version Id, an MD5 hash, a text URL on the same server and i18n
 * strings, followed by the Base64 text. updateProtocol is expected to consume the two responses in
 * that order and keep the text only when its MD5 matches the hash. Per-user confirmations are
 * recorded against the version. When the text is rejected or the server fails, it falls back to a
 * default text starting "User agreement", and the i18n strings stored by an earlier provider
 * remain.
 */
package com.netease.ntunisdk.base.protocol.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The user agreement, fetched from the agreement server (COMPACT_URL points at a local one). */
@RunWith(RobolectricTestRunner.class)
public class ProtocolProviderTest {
    private static final String TEXT = "Terms v3";
    private final Context app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void framework() throws Exception {
        server.start();
        // The URL comes from the running server, so start() must come first; SdkMgr.init must also
        // run before the property can be set on it.
        SdkMgr.init(app).setPropStr("COMPACT_URL", server.url("/latest.json").toString());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void agreementIsFetchedCheckedAndConfirmedPerUser() throws Exception {
        // Version 3 with the real MD5 of TEXT, so the fetched text passes the hash check.
        serve(3, md5(TEXT));
        ProtocolProvider provider = new ProtocolProvider(app);
        provider.updateProtocol();
        assertEquals(TEXT, provider.getProtocolText());
        assertEquals("Agreement", provider.getI18n().title);
        assertTrue(provider.needsProtocolConfirm("u1"));
        provider.saveConfirmation("u1");
        assertFalse(provider.needsProtocolConfirm("u1"));
        // Confirmation is kept per user: saving for u1 leaves u2 still needing to confirm.
        assertTrue(provider.needsProtocolConfirm("u2"));

        // A newer text needs a new confirmation.
        serve(4, md5(TEXT));
        // Only the top-level Id changed, from 3 to 4, while the text and hash are the same; that
        // alone makes u1's saved confirmation stale.
        provider.updateProtocol();
        assertTrue(provider.needsProtocolConfirm("u1"));
    }

    @Test
    public void offlineKeepsTheStoredStringsAndShowsTheDefaultText() throws Exception {
        serve(3, "0badc0de");
        ProtocolProvider provider = new ProtocolProvider(app);
        provider.updateProtocol();
        // A text whose hash does not match is not kept.
        assertTrue(provider.getProtocolText().startsWith("User agreement"));

        // A 500 answers the config request, so this new provider gets no config; its title can
        // come only from what the first provider stored above.
        server.enqueue(new MockResponse().setResponseCode(500));
        ProtocolProvider later = new ProtocolProvider(app);
        later.updateProtocol();
        assertEquals("Agreement", later.getI18n().title);
        assertTrue(later.getProtocolText().startsWith("User agreement"));
    }

    private void serve(int version, String hash) {
        // VersionId.Id stays 7 in every config, and only the top-level Id varies between serves;
        // the text URL points back at this same server.
        String config = "{\"VersionId\":{\"Id\":7},\"Id\":" + version + ",\"Hash\":\"" + hash + "\""
                + ",\"FullTextBase64HttpsUrl\":\"" + server.url("/text") + "\""
                + ",\"i18n\":{\"unisdk_protocol_title\":\"Agreement\",\"unisdk_protocol_accept\":\"Accept\"}}";
        server.enqueue(new MockResponse().setBody(config));
        // NO_WRAP keeps the Base64 body on one line; the provider is expected to decode it back to
        // TEXT.
        server.enqueue(new MockResponse().setBody(Base64.encodeToString(TEXT.getBytes(), Base64.NO_WRAP)));
    }

    private static String md5(String text) throws Exception {
        // BigInteger with signum 1 reads the digest bytes as unsigned, and %032x pads to 32
        // lower-case hex digits. For example, a digest starting with byte 0x0a prints as "0a…"
        // instead of losing the leading zero.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }
}
