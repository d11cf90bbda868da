package JPRT.driver.processor;

import JPRT.driver.DriverControl;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.reply.GetStatusReply;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.transported.status.OverallStatus;

/**
 * A processor for a <code>GetStatusCommand</code> message.
 * <br>
 * The result is a <code>GetStatusReply</code> message which
 * contains an overall status object built from the status
 * of all driver clients.
 *
 * @see JPRT.shared.transported.status.ClientStatus
 * @see JPRT.shared.transported.status.OverallStatus
 */
public class GetStatusProcessor implements MessageProcessor {
    public GetStatusProcessor() {
    }

    /**
     * Any command type is accepted, since the message is only passed on to the reply and is never
     * read.
     */
    public void processMessage(Connection connection,
			       CommandMessage message) {
	// The overall status is built from every client's status as it stands when the request is
	// handled.
	OverallStatus overallStatus =
	    new OverallStatus(DriverControl.getDriverControl().allClientStatus());

	GetStatusReply reply = new GetStatusReply(message, overallStatus);

	// The result of sending the reply is ignored (but we try to
	// send to the message).
	connection.sendReply(reply);
    }
}
