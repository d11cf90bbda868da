/*
 * Opens the driver's listening socket and accepts client connections on a daemon thread, handing
 * each accepted channel to a new Connection started with "JPRT.driver.processor". start must be
 * called once; it creates and binds the channel, then waits for the accept thread to set isActive.
 * close closes the server channel, which makes the blocking accept throw and ends the accept loop.
 */
package JPRT.driver;

import JPRT.shared.Globals;
import JPRT.shared.MiscUtils;
import JPRT.shared.connection.Connection;
import JPRT.shared.transport.SocketChannelTransport;
import JPRT.shared.transported.HostID;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

public class DriverListener {
    private ServerSocketChannel serverChannel;

    // Accessed by multiple thread
    private volatile boolean isActive = false;

    public void start() throws IOException {
        // These assertions allow a single start per listener.
        assert !isActive : "isActive should be false";
        assert (serverChannel == null) : "ServerChannel is not null";

        createServerChannel();
        DriverListenerRunnable runnable = new DriverListenerRunnable(this);
        Thread t = new Thread(runnable, "DriverListenerRunnable");
        t.setDaemon(true);
        t.start();

        // Wait until listen thread is up and running
        while (!isActive) {
            // Polls every millisecond until listenForNewConnections, running on the new thread,
            // sets the flag.
            MiscUtils.sleep(1L);
        }
    }

    private void createServerChannel() {
        int       port         = Globals.getListenerPort();
        // The no-argument HostID is the local host; it is compared with the configured listener
        // host below.
        HostID    host         = new HostID();
        String    checkHostName = Globals.getListenerHost();
        HostID    checkHost    = new HostID( checkHostName );

        // Warn when the local host differs from the configured listener host
        if ( checkHostName == null || !host.equals(checkHost) ) {
            // This is only a warning: binding still goes ahead on the local host.
            Globals.warning("The host you are starting the driver on (" +
                        host.toString() + ")\n" +
                        "does not match the JPRT.listener.host entry" +
                        " (" + (checkHostName == null ? "null" : checkHost) + "). This\n" +
                        "means that modules will not be able to find the server\n" +
                        "unless you override their JPRT.listener.host entry." );
        }

        // The socket binds to the local host's address on the configured port, not to the
        // configured host.
        InetSocketAddress address = host.getSocketAddress(port);
        try {
            serverChannel = ServerSocketChannel.open();
        } catch ( IOException e ) {
            Globals.fatal(e, "Cannot open a server socket channel");
        }
        ServerSocket socket = serverChannel.socket();
        try {
            socket.bind(address);
        } catch (IOException e) {
            Globals.fatal(e, "Cannot bind the address to the socket: " + e);
        }
        Globals.message("The driver " + host.toString() + " is now listening on port " + port);
    }

    public void listenForNewConnections() {
        SocketChannel newChannel = null;

        // Set on the accept thread itself, so the wait in start ends only once this thread is
        // running.
        isActive = true;
        Globals.detail("listen thread is active");

        // Loop until close() is called or serverChannel.accept() gets an exception
        try {
            while (true) {
                // Blocks until a client connects; once close() has closed the server channel, this
                // throws and leaves the loop.
                newChannel = serverChannel.accept();
                Connection c = new Connection(new SocketChannelTransport(newChannel), "JPRT.driver.processor");
                c.start();
                // From here the channel belongs to its Connection.
                newChannel = null;
            }
        } catch (Throwable t) {
            try {
                // Only a channel accepted but not yet handed to a Connection is closed here; the
                // others belong to their Connections.
                if (newChannel != null) {
                    newChannel.close();
                }
            } catch (Throwable e) {
                Globals.detail(e, "Exception when channel closed");
            }
            // Every exit from the loop is logged here as a warning, including the one caused by
            // close().
            Globals.warning(t, "Ignoring at socket close");
        }

        // If we get here we are not longer listening
        isActive = false;
        Globals.detail("listen thread has exited");
    }

    public void close() {
        if (serverChannel != null) {
            try {
                serverChannel.close();
            } catch (Throwable e) {
                Globals.detail(e, "Exception when channel closed");
            }
            // Clearing the field lets close be called again without effect.
            serverChannel = null;
        }
    }
}
