/*
 * Command-line probe that prints the driver's overall status repeatedly over one connection.
 * getOverallStatus sends a GetStatusCommand and then reads the reply from the command object
 * itself. It returns null when there is no reply or when the reply did not complete successfully,
 * and main prints an error line for that case.
 */
import JPRT.shared.Globals;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.command.GetStatusCommand;
import JPRT.shared.message.reply.GetStatusReply;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.transport.SocketChannelTransport;
import JPRT.shared.transported.status.OverallStatus;

public class Main {
    
    public static void main(String[] args) throws Exception {
        // Connects straight to the driver's transport, where the tools' settings put it; the loop
        // below asks for the overall status ten times over this one connection.
        SocketChannelTransport sct = SocketChannelTransport.connectTo(Globals.getListenerHost(), Globals.getListenerPort());
        Connection connection = new Connection(sct);
        connection.start();
        // There is no pause between passes, so the ten requests go out back to back.
        for (int i = 0; i < 10; i++) {
            OverallStatus s = getOverallStatus(connection);
            System.out.println(s == null ? "Unable to get System Status Information." : s.getStatusString(true));
        }
    }

    public static OverallStatus getOverallStatus(Connection connection) {
        OverallStatus status = null;
        GetStatusCommand statusCommand = new GetStatusCommand();
        // The send's boolean result is ignored; the reply attached to the command is checked
        // instead.
        connection.sendCommand(statusCommand, 180L);
        ReplyMessage reply = statusCommand.getReply();
        if (reply != null && reply.completedSuccessfully()) {
            // A reply that completed but has the wrong type throws instead of returning null, so
            // main stops rather than printing the error line.
            if (!(reply instanceof GetStatusReply)) {
                throw new JprtException("ReplyMessage not instance of GetStatusReply");
            }
            GetStatusReply statusReply = (GetStatusReply) reply;
            status = statusReply.getOverallStatus();
        }
        return status;
    }

}
