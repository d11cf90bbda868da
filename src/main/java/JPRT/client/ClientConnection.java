package JPRT.client;

import JPRT.shared.Globals;
import JPRT.shared.MiscUtils;
import JPRT.shared.connection.Connection;
import JPRT.shared.connection.ReliableSocketConnection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.RegisterClientCommand;
import JPRT.shared.message.command.UpdateBuildTargetCommand;
import JPRT.shared.message.command.UpdateTestTargetCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.transported.TimeStampID;
import JPRT.shared.transported.status.BuildTargetStatus;
import JPRT.shared.transported.status.TestTargetStatus;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Client side of the driver link: shouldBeConnected asks for the link to be kept up, postCreate
 * registers the client on each new connection, and postDrop stops local work when the link is
 * lost.
 */
public class ClientConnection extends ReliableSocketConnection {

    private final ClientControl clientControl;

    /**
     * Public constructor for the ClientConnection class
     * 
     * @param control
     *            The ClientControl that owns this class.
     */
    public ClientConnection(ClientControl control) {
        super("JPRT.client.processor", Globals.getListenerHost(), Globals.getListenerPort());
        this.clientControl = control;
        // Started only after clientControl is set, since postCreate and postDrop read it.
        startGuarding();
    }

    /**
     * Shut down this client connection
     */
    public void stop() {
        close();
    }

    /**
     * Send a command message through this connection with the default timeout.
     * If there is no current connection, nothing is sent and false is returned.
     * 
     * @param command
     *            The command message to send through this connection
     * 
     * @return If true, the send was a success. If false the send was unsuccessful.
     */
    public boolean sendCommand(CommandMessage command) {
        return sendCommand(command, Globals.getSendTimeout());
    }

    /**
     * Send a command message through this connection with a timeout.
     * 
     * @param command
     *            The command message to send through this connection
     * 
     * @param timeOut
     *            The timeout of the send operation
     * 
     * @return If true, the send was a success. If false the send was unsuccessful.
     */
    public boolean sendCommand(CommandMessage command, long timeOut) {
        // connection() is null while disconnected; the command is then not sent and false is
        // returned.
        Connection connection = connection();
        return connection == null ? false : connection.sendCommand(command, timeOut);
    }

    /**
     * @return If true, connection should always be active from client to driver
     */
    @Override
    protected boolean shouldBeConnected() {
        return true;
    }

    /**
     * Send a register client command through this connection. If the
     * registration is not confirmed by the driver, the connection is closed.
     * 
     * @param newConnection
     *            The connection on which the registration will be done
     * 
     * @return If true, the connection was successfully registered with driver
     */
    @Override
    protected boolean postCreate(Connection newConnection) {
        boolean status = false;
        assert this.clientControl != null : "Control must be non-null";
        final String hostname = this.clientControl.getHostInfo().toString();
        final String instance = this.clientControl.getInstance();
        RegisterClientCommand register = new RegisterClientCommand(hostname, instance, 
                this.clientControl.getPlatform(), this.clientControl.getCapabilities());
        // The send result is not checked; a missing or unsuccessful reply counts as a failed
        // registration.
        newConnection.sendCommand(register);
        final ReplyMessage reply = register.getReply();
        if ((reply != null) && reply.completedSuccessfully()) {
            Globals.message("Client " + hostname + " has successfully registered with driver.");
            status = true;
        } else {
            Globals.warning("Client " + hostname + " failed to register with driver.");
            // An unregistered connection is closed and false is returned.
            newConnection.close();
        }
        return status;
    }

    /**
     * Kills any build or test currently in progress.
     * 
     * @param droppedConnection
     *            The connection that just got dropped
     */
    @Override
    protected void postDrop(Connection droppedConnection) {
        // With the driver gone, results cannot be reported, so running work is stopped.
        // killCurrent blocks until the builder thread acknowledges.
        final ClientBuilder builder = this.clientControl.getBuilder();
        if (builder.isBusy()) {
            Globals.detail("postDrop killing build");
            builder.killCurrent();
        }
        final ClientTester tester = this.clientControl.getTester();
        if (tester.isBusy()) {
            Globals.detail("postDrop killing testing");
            tester.killCurrent();
        }
        Globals.detail("postDrop");
    }

    /**
     * Sends a status update to the driver. If failure, attempts logging.
     * 
     * @param status
     *            The job status to send to the driver.
     */
    public void sendStatusToDriver(TestTargetStatus status) {
        // The finish time is set on the caller's object, then a copy is sent so later changes to
        // status do not alter the message. Failure is only logged, never retried or thrown.
        status.setFinishTime(new TimeStampID());
        final UpdateTestTargetCommand command = new UpdateTestTargetCommand(status.copy());
        if (this.sendCommand(command)) {
            final ReplyMessage reply = command.getReply();
            if ((reply != null) && reply.completedSuccessfully()) {
                // Driver successfully updated
                return;
            }
        }
        Globals.detail("CC: Could not send status update " + status.toString() + " to the driver.");
    }

    /**
     * Sends a status update to the driver. If failure, attempts logging.
     * 
     * @param status
     *            The job status to send to the driver
     */
    public void sendStatusToDriver(BuildTargetStatus status) {
        // Same as the test status version: stamps the caller's object, sends a copy, and only logs
        // a failure.
        status.setFinishTime(new TimeStampID());
        final UpdateBuildTargetCommand command = new UpdateBuildTargetCommand(status.copy());
        if (this.sendCommand(command)) {
            final ReplyMessage reply = command.getReply();
            if ((reply != null) && reply.completedSuccessfully()) {
                // Driver successfully updated
                return;
            }
        }
        Globals.detail("CC: Could not send status update " + status.toString() + " to the driver.");
    }

    /**
     * Copy a file from the client to the driver
     * 
     * @param localFile
     *            The local file
     * 
     * @param archiveFile
     *            The archive file
     * 
     * @param mode
     *            The mode of the file (for example "644")
     * 
     * @return False if the file was there to copy but did not reach the driver
     * 
     * @throws IOException
     *             If any of the I/O operations fail
     * 
     * @throws InterruptedException
     *             If the process is interrupted
     */
    public boolean copyFile(String localFile, String archiveFile, String mode) throws IOException, InterruptedException {
        Globals.detail("copyFile from " + localFile + " to " + archiveFile);
        File file = new File(localFile);
        // Missing or empty files are skipped; a failed putFile is logged and returns false.
        if (file.exists()) {
            if (file.length() > 0) {
                // connection() is null while disconnected; the copy then fails.
                Connection c = connection();
                if (c == null || !c.putFile(localFile, archiveFile, mode)) {
                    Globals.detail("Attempt to copy local file " + localFile + " failed");
                    return false;
                }
            } else {
                Globals.detail("Local file has zero size: " + localFile );
            }
        } else {
            Globals.detail("Local file does not exist: " + localFile );
        }
        return true;
    }

    /**
     * Copy local files to the archive, deleting each local file that was copied
     * 
     * @param list
     *            The files to move to the archive
     * 
     * @param archiveDir
     *            The top level archive directory
     * 
     * @param namePrefix
     *            The name prefix on the file name
     * 
     * @throws IOException
     *             If any of the I/O operations fail
     * 
     * @throws InterruptedException
     *             If the process is interrupted
     */
    public void copyFiles(List<File> list, String archiveDir, String namePrefix)
            throws IOException, InterruptedException {
        // A null or empty list does nothing.
        if (list != null && list.size() > 0) {
            new File(archiveDir).mkdirs();
            for (File f : list) {
                String name = f.getName();
                String localFile = MiscUtils.uniquePath(f);
                // The archive name is namePrefix plus the file name, for example prefix "t1_" and
                // "out.log" give "t1_out.log".
                String archiveFile = MiscUtils.pathGlue(archiveDir, namePrefix + name);
                // A file that did not reach the driver is kept.
                if (this.copyFile(localFile, archiveFile, "0644")) {
                    Globals.detail("Deleting file " + localFile);
                    f.delete();
                }
            }
        }
    }

    public boolean getFile(String fileName, String localFile, String mode) {
        Connection c = connection();
        return c != null && c.getFile(fileName, localFile, mode);
    }

}
