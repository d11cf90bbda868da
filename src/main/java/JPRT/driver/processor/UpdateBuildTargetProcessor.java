package JPRT.driver.processor;

import JPRT.driver.DriverControl;
import JPRT.driver.WorkQueue;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.UpdateBuildTargetCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.transported.status.BuildTargetStatus;

/**
 * A processor for a <code>UpdateBuildTargetCommand</code> message.
 * <br>
 * Hands the <code>BuildTargetStatus</code> object from the
 * command message to the <code>WorkQueue</code> to update
 * its build target status.
 * <br>
 * The processor replies with whether the update succeeded.
 *
 * @see JPRT.shared.message.command.UpdateBuildTargetCommand
 * @see JPRT.shared.transported.status.BuildTargetStatus
 */
public class UpdateBuildTargetProcessor implements MessageProcessor {
    public UpdateBuildTargetProcessor() {
    }

    public void processMessage(Connection connection, CommandMessage message) {
	boolean retVal = false;

	// A wrong command type throws before the work queue is reached, so this method sends no reply.
	if(!(message instanceof UpdateBuildTargetCommand)) {
	    throw new JprtException("CommandMessage not instance of " +
		"UpdateBuildTargetCommand");
	}

	UpdateBuildTargetCommand update = (UpdateBuildTargetCommand) message;

	// The status is handed on exactly as received. This processor neither checks nor changes any
	// of its fields.
	BuildTargetStatus updatedStatus = update.getBuildTargetStatus();

	WorkQueue workQueue = DriverControl.getDriverControl().getWorkQueue();

	// The work queue applies the incoming status to its own build target record. Its boolean
	// result goes back to the sender unchanged.
	retVal = workQueue.updateBuildStatus(updatedStatus);

	// The result of sending the reply is ignored (but we try to
	// send to the message).
	ReplyMessage reply = new ReplyMessage(message, retVal);

	connection.sendReply(reply);
    }
}
