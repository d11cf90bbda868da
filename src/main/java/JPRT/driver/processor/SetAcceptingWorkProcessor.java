package JPRT.driver.processor;

import JPRT.driver.DriverControl;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.SetAcceptingWorkCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;

/**
 * A processor for a <code>SetAcceptingWorkCommand</code> message.
 * <br>
 * Passes the requested value and comment on to
 * <code>DriverControl</code>.
 *
 * @see JPRT.shared.message.command.SetAcceptingWorkCommand
 * @see JPRT.driver.DriverControl
 */
public class SetAcceptingWorkProcessor implements MessageProcessor {
    public SetAcceptingWorkProcessor() {
    }

    public void processMessage(Connection connection, CommandMessage message) {
	boolean retVal = false;

	if(!(message instanceof SetAcceptingWorkCommand)) {
	    throw new JprtException("CommandMessage is not instance of " +
		"SetAcceptingWorkCommand");
	}

	SetAcceptingWorkCommand c = (SetAcceptingWorkCommand) message;

	boolean value = c.isAcceptingWork();
	String comment = c.getComment();

	// One call handles both turning work on and turning it off. Value and comment come straight
	// from the command.
	DriverControl.getDriverControl().setAcceptingWork(value, comment);

	// The reply is always true once setAcceptingWork returns. It confirms the call was made, not
	// the state that resulted.
	retVal = true;

	// The result of sending the reply is ignored (but we try to
	// send to the message).
	ReplyMessage reply = new ReplyMessage(message, retVal);

	connection.sendReply(reply);
    }
}
