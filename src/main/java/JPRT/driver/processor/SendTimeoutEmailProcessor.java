package JPRT.driver.processor;

import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.SendTimeoutEmailCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.transported.status.TestTargetStatus;

/**
 * A processor for a <code>SendTimeoutEmailCommand</code> message.
 * <br>
 * Has the test target status in the command send its
 * timeout notice e-mail.
 *
 * @see JPRT.shared.message.command.SendTimeoutEmailCommand
 * @see JPRT.shared.transported.status.TestTargetStatus
 */
public class SendTimeoutEmailProcessor implements MessageProcessor {
    public SendTimeoutEmailProcessor() {
    }

    public void processMessage(Connection connection, CommandMessage message) {
	boolean retVal = false;

	// A wrong command type throws before any e-mail step, so no reply is sent.
	if(!(message instanceof SendTimeoutEmailCommand)) {
	    throw new JprtException("CommandMessage is not instance of " +
		"SendTimeoutEmailCommand");
	}

	SendTimeoutEmailCommand sendTimeoutEmail = (SendTimeoutEmailCommand) message;

	TestTargetStatus status = sendTimeoutEmail.getTestTargetStatus();

	// The notice is triggered on the status object exactly as received in the command.
	status.emailTimeoutNotice();

	// True means only that emailTimeoutNotice() returned without throwing. The reply carries no
	// result from the mail step itself.
	retVal = true;

	// The result of sending the reply is ignored (but we try to
	// send to the message).
	ReplyMessage reply = new ReplyMessage(message, retVal);

	connection.sendReply(reply);
    }
}
