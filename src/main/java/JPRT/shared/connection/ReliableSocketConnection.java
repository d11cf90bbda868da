package JPRT.shared.connection;

import JPRT.shared.Globals;
import JPRT.shared.transport.SocketChannelTransport;

import java.io.IOException;

/**
 * Keeps one Connection to a host and port up. Once startGuarding() is
 * called, a daemon guard thread connects at once and then checks the link
 * every guard interval, or as soon as the connection closes: a dropped
 * connection is reported to postDrop(), and while shouldBeConnected() a new
 * one is made and offered to postCreate(). connection() is null while
 * disconnected.
 */
public abstract class ReliableSocketConnection {

    private final String processorPackageName;
    private final String hostName;
    private final int port;

    // The guard waits on this; a closing connection or close() wakes it
    private final Object guardLock = new Object();
    private volatile Connection connection = null;
    private volatile boolean closed = false;
    private Thread guard = null;

    /**
     * Does not connect: call startGuarding() for that.
     */
    protected ReliableSocketConnection(String processorPackageName, String hostName, int port) {
        this.processorPackageName = processorPackageName;
        this.hostName = hostName;
        this.port = port;
    }

    /**
     * Starts the guard thread. Later calls do nothing.
     */
    protected synchronized void startGuarding() {
        if (guard == null && !closed) {
            guard = new Thread(new Runnable() {
                public void run() {
                    guard();
                }
            }, "ConnectionGuard");
            guard.setDaemon(true);
            guard.start();
        }
    }

    /**
     * @return The current connection, or null while disconnected.
     */
    protected Connection connection() {
        return connection;
    }

    /**
     * Stops the guard and closes the current connection (postDrop is not called).
     */
    public void close() {
        Connection c;
        synchronized (guardLock) {
            closed = true;
            c = connection;
            connection = null;
            guardLock.notifyAll();
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * @return True if the link should be kept up.
     */
    protected abstract boolean shouldBeConnected();

    /**
     * Called on each new, started connection before it is published.
     *
     * @return True to use the connection, false to drop it and retry later.
     */
    protected abstract boolean postCreate(Connection newConnection);

    /**
     * Called after the current connection has been found closed.
     */
    protected abstract void postDrop(Connection droppedConnection);

    /**
     * The guard loop: check, then wait for the next interval or a close.
     */
    private void guard() {
        Globals.detail("Guarding the connection to " + hostName + ":" + port);
        while (!closed) {
            try {
                check();
            } catch (IOException e) {
                Globals.detail(e, "Cannot connect to " + hostName + ":" + port + ", will retry");
            } catch (Throwable t) {
                Globals.warning(t, "Guarding the connection to " + hostName + ":" + port + " failed, will retry");
            }
            long interval = Math.max(1, Globals.getGuardInterval());
            long deadline = System.currentTimeMillis() + interval * 1000L;
            synchronized (guardLock) {
                long remaining = deadline - System.currentTimeMillis();
                while (!closed && remaining > 0 && (connection == null || connection.isOpen())) {
                    try {
                        guardLock.wait(remaining);
                    } catch (InterruptedException e) {
                        Globals.detail(e, "Connection guard interrupted, stopping");
                        return;
                    }
                    remaining = deadline - System.currentTimeMillis();
                }
            }
        }
        Globals.detail("Stopped guarding the connection to " + hostName + ":" + port);
    }

    /**
     * Reports a dropped connection, then connects if there is none and there should be one.
     */
    private void check() throws IOException {
        Connection current = connection;
        if (current != null && !current.isOpen()) {
            synchronized (guardLock) {
                if (connection == current) {
                    connection = null;
                }
            }
            Globals.warning("Lost the connection to " + hostName + ":" + port);
            postDrop(current);
            current = null;
        }
        if (current == null && !closed && shouldBeConnected()) {
            Connection c = new Connection(SocketChannelTransport.connectTo(hostName, port),
                                          processorPackageName);
            c.setCloseMonitor(guardLock);
            c.start();
            boolean ok = postCreate(c);
            // Published even if it closed meanwhile, so that the next check reports the drop
            synchronized (guardLock) {
                if (ok && !closed) {
                    connection = c;
                    Globals.detail("Connected to " + hostName + ":" + port);
                    return;
                }
            }
            c.close();
        }
    }
}
