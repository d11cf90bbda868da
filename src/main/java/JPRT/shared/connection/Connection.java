package JPRT.shared.connection;

import JPRT.shared.Globals;
import JPRT.shared.external.ExternalCmd;
import JPRT.shared.external.ReturnValue;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.message.OutOfBandData;
import JPRT.shared.message.command.GetFileCommand;
import JPRT.shared.message.command.PutFileCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.processor.UnknownCommandProcessor;
import JPRT.shared.transport.Transport;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One link to a peer over a Transport. A daemon reader thread takes the
 * messages off the transport: a reply is handed to the command waiting for
 * it (matched by message id), a command is run by its processor on a thread
 * of its own. A null message from the transport means the link is broken,
 * so the connection closes and every waiting command fails.
 */
public class Connection {

    private final Transport transport;
    private final String processorPackageName;

    // Commands waiting for a reply, by message id; also the monitor the senders wait on
    private final Map<Long, CommandMessage> pending = new HashMap<>();
    private volatile boolean closed = false;
    private Thread reader = null;

    // Notified when this connection closes (set by ReliableSocketConnection)
    private volatile Object closeMonitor = null;

    /** A connection that only serves the shared processors. */
    public Connection(Transport transport) {
        this(transport, null);
    }

    /**
     * A connection whose commands are processed by the processors in the given
     * package first, then by those in the shared processor package.
     */
    public Connection(Transport transport, String processorPackageName) {
        this.transport = transport;
        this.processorPackageName = processorPackageName;
    }

    /** Starts the reader thread. Later calls do nothing. */
    public synchronized void start() {
        if (reader == null) {
            reader = new Thread(new Runnable() {
                public void run() {
                    readMessages();
                }
            }, "ConnectionReader");
            // Daemon, so an open connection does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
        }
    }

    /** Sends a command and waits for its reply, with the default send timeout. */
    public boolean sendCommand(CommandMessage command) {
        return sendCommand(command, Globals.getSendTimeout());
    }

    /**
     * Sends a command and waits up to timeoutSeconds for its reply.
     *
     * @return True iff the reply arrived in time; command.getReply() then holds it.
     */
    public boolean sendCommand(CommandMessage command, long timeoutSeconds) {
        final Long id = command.getMessageId();
        boolean result = false;
        command.setReply(null);
        synchronized (pending) {
            if (closed) {
                Globals.detail("Connection closed, not sending " + command.getSummary());
                return false;
            }
            pending.put(id, command);
        }
        try {
            command.setSentTimeStamp(System.currentTimeMillis());
            if (!transport.sendMessage(command)) {
                Globals.warning("Unable to send " + command.getSummary());
            } else {
                long deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;
                synchronized (pending) {
                    long remaining = deadline - System.currentTimeMillis();
                    // Stop when the reply is here, the reader dropped the command or the link closed
                    while (command.getReply() == null && pending.get(id) == command
                           && !closed && remaining > 0) {
                        pending.wait(remaining);
                        remaining = deadline - System.currentTimeMillis();
                    }
                    result = (command.getReply() != null);
                }
                if (!result) {
                    Globals.detail("No reply to " + command.getSummary() + " within "
                                   + timeoutSeconds + " s" + (closed ? " (connection closed)" : ""));
                }
            }
        } catch (InterruptedException e) {
            Globals.detail(e, "Interrupted waiting for the reply to " + command.getSummary());
            Thread.currentThread().interrupt();
        } finally {
            synchronized (pending) {
                if (pending.get(id) == command) {
                    pending.remove(id);
                }
            }
        }
        return result;
    }

    /** Sends a reply to a command received on this connection. */
    public boolean sendReply(ReplyMessage reply) {
        return !closed && transport.sendMessage(reply);
    }

    /**
     * Copies a local file to the peer and sets its mode there.
     *
     * @return True iff the peer reported success.
     */
    public boolean putFile(String localFile, String remoteFile, String mode) {
        long attempts = Math.max(1, Globals.getFileOperationAttempts());
        for (long i = 0; i < attempts && isOpen(); i++) {
            PutFileCommand command;
            try {
                command = new PutFileCommand(localFile, remoteFile, mode,
                                             new OutOfBandData(new File(localFile)));
            } catch (IOException e) {
                Globals.warning(e, "Cannot read local file " + localFile);
                return false;
            }
            if (sendCommand(command, Globals.getRemoteFileOperationTimeout())
                    && command.getReply().completedSuccessfully()) {
                return true;
            }
            Globals.detail("Attempt " + (i + 1) + " to put " + localFile + " to " + remoteFile + " failed");
        }
        return false;
    }

    /**
     * Copies a file from the peer to a local file and sets its mode here.
     *
     * @return True iff the peer reported success and the local file exists.
     */
    public boolean getFile(String remoteFile, String localFile, String mode) {
        long attempts = Math.max(1, Globals.getFileOperationAttempts());
        File file = new File(localFile);
        // The transport writes the bytes into the file's directory
        file.getAbsoluteFile().getParentFile().mkdirs();
        for (long i = 0; i < attempts && isOpen(); i++) {
            GetFileCommand command = new GetFileCommand(remoteFile, localFile);
            // The transport has written the file by the time the reply is matched
            if (sendCommand(command, Globals.getRemoteFileOperationTimeout())
                    && command.getReply().completedSuccessfully() && file.exists()) {
                if (mode != null) {
                    ReturnValue rv = ExternalCmd.chmod(mode, localFile);
                    if (!rv.isOk()) {
                        Globals.warning("Cannot set mode " + mode + " on " + localFile + ": " + rv);
                    }
                }
                return true;
            }
            Globals.detail("Attempt " + (i + 1) + " to get " + remoteFile + " to " + localFile + " failed");
        }
        return false;
    }

    /** Closes the transport and fails every waiting command. Later calls do nothing. */
    public void close() {
        synchronized (pending) {
            if (closed) {
                return;
            }
            closed = true;
            pending.notifyAll();
        }
        // Also ends the reader, whose read then returns null
        transport.close();
        Object monitor = closeMonitor;
        if (monitor != null) {
            synchronized (monitor) {
                monitor.notifyAll();
            }
        }
    }

    /** @return True until the connection is closed or the link breaks. */
    public boolean isOpen() {
        return !closed && transport.isOpen();
    }

    /** Sets a monitor whose waiters are notified when this connection closes. */
    void setCloseMonitor(Object monitor) {
        closeMonitor = monitor;
    }

    /** The reader loop: runs until the transport returns null or the connection closes. */
    private void readMessages() {
        try {
            while (!closed) {
                Message message = transport.receiveMessage();
                if (message == null) {
                    if (!closed) {
                        Globals.detail("Connection broken, closing it");
                    }
                    break;
                }
                try {
                    if (message.isReply()) {
                        handleReply(message);
                    } else if (message instanceof CommandMessage) {
                        dispatch((CommandMessage) message);
                    } else {
                        Globals.warning("Dropping message that is neither reply nor command: "
                                        + message.getSummary());
                    }
                } catch (RuntimeException e) {
                    Globals.warning(e, "Exception handling received message " + message.getSummary());
                }
            }
        } catch (Throwable t) {
            Globals.warning(t, "Exception reading from connection, closing it");
        } finally {
            close();
        }
    }

    /** Hands a reply to the command waiting for it and wakes the sender. */
    private void handleReply(Message message) {
        synchronized (pending) {
            CommandMessage command = pending.remove(message.getMessageId());
            if (command == null) {
                Globals.detail("Dropping reply with no waiting command: " + message.getSummary());
            } else if (!(message instanceof ReplyMessage)) {
                Globals.warning("Dropping reply that is not a ReplyMessage: " + message.getSummary());
            } else {
                command.setReplyTimeStamp(System.currentTimeMillis());
                command.setReply((ReplyMessage) message);
            }
            pending.notifyAll();
        }
    }

    /**
     * Runs the processor for a command on a thread of its own, so that it may
     * itself send commands on this connection and wait for their replies.
     */
    private void dispatch(final CommandMessage command) {
        final String name = command.getName();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    findProcessor(name).processMessage(Connection.this, command);
                } catch (Throwable e) {
                    Globals.warning(e, "Processing " + command.getSummary() + " failed");
                    sendReply(new ReplyMessage(command, false));
                }
            }
        }, name + "Processor");
        t.setDaemon(true);
        t.start();
    }

    /**
     * @return A new processor for the named command: from our own package,
     *         else from the shared package, else the unknown command processor.
     */
    private MessageProcessor findProcessor(String name) throws Exception {
        String[] packages = { processorPackageName, Globals.PROCESSOR_SHARED_PACKAGE_NAME };
        for (String p : packages) {
            if (p != null) {
                try {
                    Class<?> c = Class.forName(p + "." + name + "Processor");
                    return (MessageProcessor) c.getDeclaredConstructor().newInstance();
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
        }
        Globals.warning("No processor for command " + name + ", using UnknownCommandProcessor");
        return new UnknownCommandProcessor();
    }
}
