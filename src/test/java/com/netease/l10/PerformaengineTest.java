/*
 * Checks Performaengine's two-way exchange of JSON text over a Unix socket named perfsdkmon. The
 * test binds the listening end in a temporary folder, ShadowLocalSocket routes the engine's
 * connect there, and the accepted channel acts as the daemon. The calls must keep this order:
 * InitVivo opens the connection that accept waits for, and Destroy ends it.
 */
package com.netease.l10;

import static org.junit.Assert.assertEquals;

import com.netease.l10.performaengine.Performaengine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/** The perf bridge over the local socket perfsdkmon, with a stand-in daemon on the other end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalSocket.class)
public class PerformaengineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void queuesGoBothWaysThroughTheDaemon() throws Exception {
        // Set before InitVivo, because the shadow's connect resolves the socket name inside this
        // folder.
        ShadowLocalSocket.dir = tmp.getRoot();
        ServerSocketChannel daemon = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        daemon.bind(UnixDomainSocketAddress.of(new File(tmp.getRoot(), "perfsdkmon").toPath()));

        Performaengine.InitVivo();
        // Blocks the test thread until InitVivo's connect arrives.
        SocketChannel peer = daemon.accept();
        // The connect marker comes first.
        assertEquals("{\"-1\":\"-1\"}", Performaengine.FromServerTake());

        Performaengine.BindCPU();
        ByteBuffer in = ByteBuffer.allocate(64);
        // After one read, the buffer's position is the number of bytes the engine sent, and the
        // assertion decodes exactly that many.
        peer.read(in);
        assertEquals("{\"14\":\"" + android.os.Process.myTid() + "\"}", new String(in.array(), 0, in.position(), StandardCharsets.UTF_8));

        peer.write(ByteBuffer.wrap("{\"3\":\"1\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("{\"3\":\"1\"}", Performaengine.FromServerTake());
        Performaengine.Destroy();
        peer.close();
        daemon.close();
    }
}
