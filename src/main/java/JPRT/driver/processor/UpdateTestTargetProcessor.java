package JPRT.driver.processor;

import JPRT.driver.DriverControl;
import JPRT.driver.WorkQueue;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.UpdateTestTargetCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.transported.status.TestTargetStatus;

/**
 * A processor for a <code>UpdateTestTargetCommand</code> message.
 * <br>
 * In addition to the information in the command message, this
 * processor retrieves a handle to the <code>WorkQueue</code>
 * and requests that it update its version of the job's
 * copy.
 * <br>
 * The result of the update is simply an indicator of
 * whether the work queue was updated.
 *
 * @see JPRT.shared.transported.status.TestTargetStatus
 * @see JPRT.driver.WorkQueue
 */
public class UpdateTestTargetProcessor implements MessageProcessor {
    public UpdateTestTargetProcessor() {
    }

    public void processMessage(Connection connection, CommandMessage message) {
	boolean retVal = false;

	// A wrong command type throws before the work queue is reached, so no reply goes back from
	// this method.
	if(!(message instanceof UpdateTestTargetCommand)) {
	    throw new JprtException("CommandMessage not instance of " +
		"UpdateTestTargetCommand");
	}

	UpdateTestTargetCommand update = (UpdateTestTargetCommand) message;

	// The test target status is taken as received from the command. No field is checked here
	// before the update.
	TestTargetStatus updatedStatus = update.getTestTargetStatus();

	WorkQueue workQueue = DriverControl.getDriverControl().getWorkQueue();

	// The work queue updates its version of the job from this status. The boolean it returns is
	// the only result the sender gets.
	retVal = workQueue.updateTestStatus(updatedStatus);

	// The result of sending the reply is ignored (but we try to
	// send to the message).
	ReplyMessage reply = new ReplyMessage(message, retVal);

	connection.sendReply(reply);
    }
}
