package JPRT.driver.processor;

import JPRT.driver.DriverControl;
import JPRT.driver.WorkQueue;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.KillJobCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.transported.JobID;

/**
 * A processor for a <code>KillJobCommand</code> message.
 * <br>
 * Asks the <code>WorkQueue</code> to kill the job named in the
 * command message, passing along the user ID and comment.
 *
 * @see JPRT.shared.message.command.KillJobCommand
 * @see JPRT.driver.WorkQueue
 */
public class KillJobProcessor implements MessageProcessor {
    public KillJobProcessor() {
    }

    public void processMessage(Connection connection, CommandMessage message) {
	boolean retVal = false;

	// A wrong command type throws before the work queue is touched, so no reply is sent.
	if(!(message instanceof KillJobCommand)) {
	    throw new JprtException("CommandMessage not instance of " +
		"KillJobCommand");
	}

	KillJobCommand killJob = (KillJobCommand) message;

	String id = killJob.getJobID();
	// The job ID arrives as a string and is parsed here before the work queue is asked.
	JobID jobID = JobID.fromString(id);
	String userID = killJob.getUserID();
	String comment = killJob.getComment();
	WorkQueue workQueue = DriverControl.getDriverControl().getWorkQueue();
	// The user ID and comment are passed through as received. The boolean from killJob is the only
	// result the sender gets.
	retVal = workQueue.killJob(jobID, userID, comment);

	// The result of sending the reply is ignored (but we try to
	// send to the message).
	ReplyMessage reply = new ReplyMessage(message, retVal);

	connection.sendReply(reply);
    }
}
