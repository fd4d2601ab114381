/*
 * Replaces android.net.LocalSocket under Robolectric with a JDK Unix-domain SocketChannel. connect
 * opens the socket file named after the endpoint inside dir, and both stream getters wrap that one
 * channel. dir must be set before connect. The streams read the channel field at each call, so
 * they work only once connect has run.
 */
package com.netease.l10;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/** The device's local sockets: a name in the abstract namespace is a JDK Unix socket in {@link #dir}. */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    /**
     * Static and shared by every shadowed socket, so one test's setting holds for every socket it
     * opens.
     */
    static File dir;
    private SocketChannel channel;

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        channel = SocketChannel.open(UnixDomainSocketAddress.of(new File(dir, endpoint.getName()).toPath()));
    }

    @Implementation
    protected InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                // Masking with 0xff keeps a data byte in 0..255, so byte -1 comes back as 255 and
                // only end of stream gives -1.
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return channel.read(ByteBuffer.wrap(b, off, len));
            }
        };
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // A channel write may take only part of the buffer, so writing repeats until
                // nothing remains.
                ByteBuffer buf = ByteBuffer.wrap(b, off, len);
                while (buf.hasRemaining()) channel.write(buf);
            }
        };
    }

    @Implementation
    protected void close() throws IOException {
        // A socket closed before connect has no channel, so there is nothing to close.
        if (channel != null) channel.close();
    }
}
