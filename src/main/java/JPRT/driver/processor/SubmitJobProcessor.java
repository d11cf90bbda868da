/*
 * Handles a job-submission command. After checking the message type, it takes the JobStatus from
 * the command and asks the driver control singleton to submit it. It logs the outcome and replies
 * with that boolean.
 */
package JPRT.driver.processor;

import JPRT.driver.DriverControl;
import JPRT.shared.Globals;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.SubmitJobCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.transported.status.JobStatus;

/**
 * A processor for a <code>SubmitJobCommand</code> message.
 */
public class SubmitJobProcessor implements MessageProcessor {
    public SubmitJobProcessor() {
    }

    public void processMessage(Connection connection, CommandMessage message) {
	boolean retVal = false;

	// Any other message type throws here, so no reply is sent for it.
	if(!(message instanceof SubmitJobCommand)) {
	    throw new JprtException("CommandMessage is not instance of " +
		"SubmitJobCommand");
	}

	SubmitJobCommand subJob = (SubmitJobCommand) message;
	JobStatus job = subJob.getJobStatus();

	retVal = DriverControl.getDriverControl().submitJob(job);
	Globals.detail("Attempt to submit job " + job.getJobID() +
			" returned " + retVal);

	// The result of sending the reply is ignored (but we try to
	// send to the message).
	ReplyMessage reply = new ReplyMessage(message, retVal);
	// A reply is sent whether the submission returned true or false.
	connection.sendReply(reply);
    }
}
