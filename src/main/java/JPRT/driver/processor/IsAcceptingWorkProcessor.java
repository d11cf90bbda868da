package JPRT.driver.processor;

import JPRT.driver.DriverControl;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.IsAcceptingWorkCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;

/**
 * A processor for a <code>IsAcceptingWorkCommand</code> message.
 * <br>
 * Only the <i>work type</i> <code>JAVA_PRODUCT</code> is asked
 * of the driver; for any other work type this command returns
 * <code>false</code> for <i>accepting work</i>.
 */
public class IsAcceptingWorkProcessor implements MessageProcessor {
    public IsAcceptingWorkProcessor() {
    }

    public void processMessage(Connection connection, CommandMessage message) {
	boolean retVal = false;

	if(!(message instanceof IsAcceptingWorkCommand)) {
	    throw new JprtException("CommandMessage is not instance of " +
		"IsAcceptingWorkCommand");
	}

	IsAcceptingWorkCommand isAcceptingWork = (IsAcceptingWorkCommand) message;

	// A null work type would throw a NullPointerException at the equalsIgnoreCase call below.
	String workType = isAcceptingWork.getWorkType();

	// The match ignores case, so "java_product" also matches. Any other work type leaves retVal
	// false, and DriverControl is never asked.
	if (workType.equalsIgnoreCase("JAVA_PRODUCT")) {
	    retVal = DriverControl.getDriverControl().isAcceptingWork();
	}

	// The result of sending the reply is ignored (but we try to
	// send to the message).
	ReplyMessage reply = new ReplyMessage(message, retVal);
	connection.sendReply(reply);
    }
}
