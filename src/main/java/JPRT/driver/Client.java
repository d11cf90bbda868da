/*
 * Gives the driver one object per remote client, turning build and test submissions, kill requests
 * and status queries into command messages sent over that client's connection. Host, instance,
 * platform and capabilities are fixed at construction. Submission outcomes are only logged, never
 * returned or thrown, while getClientStatus hands back null when a query fails.
 */
package JPRT.driver;

import JPRT.shared.Globals;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.GetStatusCommand;
import JPRT.shared.message.command.KillJobCommand;
import JPRT.shared.message.command.SubmitBuildTargetCommand;
import JPRT.shared.message.command.SubmitTestTargetCommand;
import JPRT.shared.message.reply.GetStatusReply;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.transported.CapabilitiesID;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.status.BuildTargetStatus;
import JPRT.shared.transported.status.ClientStatus;
import JPRT.shared.transported.status.TestTargetStatus;

/**
 * Provides a driver-side interface to all remote clients regardless of their platform.
 */
public class Client {

    private final Connection connection;
    private final String hostname;
    private final String instance;
    private final PlatformID platform;
    private final CapabilitiesID capabilities;

    public Client(Connection connection, String hostname, String instance, PlatformID platform, CapabilitiesID capabilities) {
        this.connection = connection;
        this.hostname = hostname;
        this.instance = instance;
        this.platform = platform;
        this.capabilities = capabilities;
    }

    public void submitTarget(BuildTargetStatus status) {
        SubmitBuildTargetCommand command = new SubmitBuildTargetCommand(status);
        connection.sendCommand(command);
        // A missing reply and a reply marked unsuccessful are both logged as failure; the caller
        // learns nothing either way.
        if (command.getReply() != null && command.getReply().completedSuccessfully()) {
            Globals.detail("Submission of build target: " + status.toString() + " succeeded.");
        }
        else {
            Globals.detail("Submission of build target: " + status.toString() + " failed.");
        }
    }

    public void submitTarget(TestTargetStatus status) {
        // Unlike the build path, the command carries status.copy() rather than the caller's status
        // object.
        SubmitTestTargetCommand command = new SubmitTestTargetCommand(status.copy());
        connection.sendCommand(command);
        if (command.getReply() != null && command.getReply().completedSuccessfully()) {
            Globals.detail("Submission of test target: " + status.toString() + " succeeded.");
        }
        else {
            Globals.detail("Submission of test target: " + status.toString() + " failed.");
        }
    }

    public void killTarget(JobID jobID, String reason) {
        KillJobCommand command = new KillJobCommand(jobID, "system", reason);
        // Uses the explicit-timeout overload with 1L instead of the plain sendCommand call, and
        // ignores whether sending worked.
        connection.sendCommand(command, 1L);
    }

    public ClientStatus getClientStatus() {
        ClientStatus result = null;
        GetStatusCommand command = new GetStatusCommand();
        // Null comes back in three cases: sending fails, the reply is missing, or the reply is
        // unsuccessful; only the last two are logged.
        if (connection.sendCommand(command)) {
            ReplyMessage reply = command.getReply();
            if (reply != null && reply.completedSuccessfully()) {
                // A successful reply of the wrong type is treated as a protocol error and thrown,
                // not reported as null.
                if (!(reply instanceof GetStatusReply)) {
                    throw new JprtException("ReplyMessage not instance of GetStatusReply");
                }
                GetStatusReply statusReply = (GetStatusReply)reply;
                result = statusReply.getClientStatus();
            }
            else {
                Globals.detail("A client status request failed.");
            }
        }
        return result;
    }

    public String toString() {
        // Renders as hostname(instance), for example host h1 with instance a gives h1(a), which is
        // the form used in log and mail text.
        return hostname + "(" + instance + ")";
    }

    public PlatformID getPlatform() {
        return platform;
    }

    public CapabilitiesID getCapabilities() {
        return capabilities;
    }

    public boolean sendCommand(CommandMessage command, long timeout) {
        // Passes straight through to the connection, so callers can send any command with their
        // own timeout.
        return connection.sendCommand(command, timeout);
    }

    public void close() {
        connection.close();
    }
}
