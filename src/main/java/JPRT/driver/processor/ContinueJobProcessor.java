package JPRT.driver.processor;

import JPRT.driver.DriverControl;
import JPRT.shared.Globals;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.ContinueJobCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.transported.JobID;

/**
 * A processor for a <code>ContinueJobCommand</code> message.
 * <br>
 * The job ID for the job to continue is contained in the command
 * message.
 */
public class ContinueJobProcessor implements MessageProcessor {
    public ContinueJobProcessor() {
    }

    public void processMessage(Connection connection, CommandMessage message) {
	boolean retVal = false;

	// Only a ContinueJobCommand carries the job ID to continue. Any other type throws here, so no
	// reply is sent from this method.
	if(!(message instanceof ContinueJobCommand)) {
	    throw new JprtException("CommandMessage is not instance of " +
		"ContinueJobCommand");
	}

	ContinueJobCommand continueJob = (ContinueJobCommand) message;
	String id = continueJob.getJobID();
	JobID jobID = JobID.fromString(id);

	// The reply carries exactly what continueJob returns, and that value is logged first. This
	// processor never sets true on its own.
	retVal = DriverControl.getDriverControl().continueJob(jobID);
	Globals.detail("Attempt to continue job " + jobID.toString() +
			" returned " + retVal);

	// The result of sending the reply is ignored (but we try to
	// send to the message).
	ReplyMessage reply = new ReplyMessage(message, retVal);
	connection.sendReply(reply);
    }
}
