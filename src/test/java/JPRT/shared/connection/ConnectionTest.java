/*
 * Tests Connection end to end over a loopback socket. setUp binds a server channel and starts a
 * daemon thread that queues every accepted channel. connect() then pairs a started client
 * Connection with a server Connection built on the next queued channel. The tests send commands,
 * move files, drop the peer and watch ReliableSocketConnection reconnect. tearDown closes the
 * server channel, which makes the blocked accept throw and ends the acceptor thread.
 */
package JPRT.shared.connection;

import JPRT.shared.Globals;
import JPRT.shared.message.command.GetJobTimeStampCommand;
import JPRT.shared.message.command.PingCommand;
import JPRT.shared.transport.SocketChannelTransport;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * Commands and replies between two Connections over a real socket on 127.0.0.1.
 */
public class ConnectionTest extends TestCase {

    private ServerSocketChannel server;
    /**
     * Hands server-side channels from the acceptor thread to the test thread, in the order the
     * connections were accepted.
     */
    private final BlockingQueue<SocketChannel> accepted = new LinkedBlockingQueue<SocketChannel>();

    protected void setUp() throws Exception {
        server = ServerSocketChannel.open();
        // Port 0 lets the system pick a free port, which port() reads back for each client.
        server.socket().bind(new InetSocketAddress("127.0.0.1", 0));
        Thread t = new Thread() {
            public void run() {
                try {
                    // The loop ends only when accept throws, as it does once tearDown closes the
                    // server channel.
                    while (true) {
                        accepted.add(server.accept());
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        };
        // A daemon thread, so that an acceptor still blocked in accept does not keep the JVM
        // alive.
        t.setDaemon(true);
        t.start();
    }

    protected void tearDown() throws Exception {
        server.close();
    }

    private int port() {
        return server.socket().getLocalPort();
    }

    /** Connects to the server; the server side serves the given processor package. */
    private Connection connect(String serverPackage) throws Exception {
        Connection client = new Connection(SocketChannelTransport.connectTo("127.0.0.1", port()));
        client.start();
        // Waits up to ten seconds for the acceptor thread to hand over the server end of the
        // socket the client just opened.
        SocketChannel ch = accepted.poll(10, TimeUnit.SECONDS);
        // The server Connection is not returned; once started it answers the client's commands.
        // With a null package only the shared processors serve it; with "JPRT.shared.connection"
        // this package's PingProcessor is found first.
        new Connection(new SocketChannelTransport(ch), serverPackage).start();
        return client;
    }

    public void testCommandReachesOwnThenSharedProcessor() throws Exception {
        PingCommand ping = new PingCommand();
        assertTrue(connect(null).sendCommand(ping, 30));
        assertTrue(ping.getReply().completedSuccessfully());
        assertTrue(ping.getElapsedTime() >= 0);

        PingCommand own = new PingCommand();
        assertTrue(connect("JPRT.shared.connection").sendCommand(own, 30));
        // This package's PingProcessor answers every ping with a failed reply, so the reply shows
        // which processor ran.
        assertFalse(own.getReply().completedSuccessfully());
    }

    public void testUnknownCommandGetsFailedReply() throws Exception {
        GetJobTimeStampCommand cmd = new GetJobTimeStampCommand();
        assertTrue(connect(null).sendCommand(cmd, 30));
        // The command is still answered, but with a reply that did not complete successfully.
        assertFalse(cmd.getReply().completedSuccessfully());
    }

    public void testPutAndGetFileCarryBytes() throws Exception {
        File dir = Files.createTempDirectory("conn").toFile();
        File src = new File(dir, "src.bin");
        byte[] bytes = new byte[100000];
        // Fills the file with a pattern that changes from byte to byte, so a shifted or truncated
        // copy fails the comparison. For example, i = 9 gives 279, which is stored as the byte 23.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        Files.write(src.toPath(), bytes);
        // the receiver of a put is the driver: the file must land in its archive
        Globals.setProperty("JPRT.archive.root.directory", dir.getPath());
        Connection c = connect(null);

        File put = new File(dir, "put.bin");
        assertTrue(c.putFile(src.getPath(), put.getPath(), "0640"));
        assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(put.toPath())));

        File got = new File(dir, "got.bin");
        // Reads back the file the put just wrote, so both directions carry the same 100000 bytes.
        assertTrue(c.getFile(put.getPath(), got.getPath(), "0644"));
        assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(got.toPath())));
        // A source that does not exist makes getFile return false instead of creating an empty
        // target.
        assertFalse(c.getFile(new File(dir, "missing").getPath(), new File(dir, "m").getPath(), "0644"));

        // a put outside the receiver's archive is refused and leaves the file there as it was
        File outside = new File(Files.createTempDirectory("other").toFile(), "kept");
        Files.write(outside.toPath(), new byte[] { 1 });
        assertFalse(c.putFile(src.getPath(), outside.getPath(), "0640"));
        // A length of 1 shows that none of the 100000 source bytes were written over the existing
        // file.
        assertEquals(1, outside.length());
    }

    public void testDroppedPeerFailsPromptly() throws Exception {
        Connection client = new Connection(SocketChannelTransport.connectTo("127.0.0.1", port()));
        client.start();
        // No Connection is ever built on this server end, so the ping is never answered.
        SocketChannel ch = accepted.poll(10, TimeUnit.SECONDS);
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(500);
                    ch.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }.start();
        long start = System.currentTimeMillis();
        PingCommand ping = new PingCommand();
        assertFalse(client.sendCommand(ping, 60));
        // The failure must come within ten seconds, well under the limit of 60, so the closed
        // socket ends the wait, not the timeout.
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertNull(ping.getReply());
        // Once the peer is gone, later sends on the same Connection fail as well.
        assertFalse(client.sendCommand(new PingCommand(), 60));
    }

    public void testReliableConnectionReconnects() throws Exception {
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        ReliableSocketConnection rsc = new ReliableSocketConnection(null, "127.0.0.1", port()) {
            // Returning true keeps the guard reconnecting after every drop; postCreate and
            // postDrop record each step in events.
            protected boolean shouldBeConnected() {
                return true;
            }

            protected boolean postCreate(Connection c) {
                events.add("create");
                return true;
            }

            protected void postDrop(Connection c) {
                events.add("drop");
            }
        };
        rsc.startGuarding();
        assertEquals("create", events.poll(10, TimeUnit.SECONDS));
        // Closing the server end of the first socket must cause a drop and then a fresh create.
        accepted.poll(10, TimeUnit.SECONDS).close();
        assertEquals("drop", events.poll(10, TimeUnit.SECONDS));
        assertEquals("create", events.poll(10, TimeUnit.SECONDS));
        SocketChannel second = accepted.poll(10, TimeUnit.SECONDS);
        // Only this second socket gets a serving Connection, so the ping below is answered.
        new Connection(new SocketChannelTransport(second)).start();
        // Waits up to 100 × 100 ms = 10 s for the guard to publish the new connection.
        for (int i = 0; i < 100 && rsc.connection() == null; i++) {
            Thread.sleep(100);
        }
        PingCommand ping = new PingCommand();
        assertTrue(rsc.connection().sendCommand(ping, 30));
        rsc.close();
        // close clears the connection the guard held.
        assertNull(rsc.connection());
    }
}
