package JPRT.driver.processor;

import JPRT.driver.DriverControl;
import JPRT.shared.Globals;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.SanityCheckCommand;
import JPRT.shared.message.reply.SanityCheckReply;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.transported.status.JobStatus;

/**
 * A processor for a <code>SanityCheckCommand</code> message.
 * <br>
 * On the driver <i>side</i>, the job is handed to
 * <code>DriverControl</code>, which fills in the reply.
 */
public class SanityCheckProcessor implements MessageProcessor {
    public SanityCheckProcessor() {
    }

    public void processMessage(Connection connection, CommandMessage message) {
	
	// Only a SanityCheckCommand carries the job to check. Any other type throws before a reply
	// exists.
	if(!(message instanceof SanityCheckCommand)) {
	    throw new JprtException("CommandMessage is not instance of " +
		"SanityCheckCommand");
	}

	SanityCheckCommand sanityCheck = (SanityCheckCommand) message;
	JobStatus job = sanityCheck.job();

	// Start from an empty, non-fatal reply before checking the job.
	SanityCheckReply reply = new SanityCheckReply(message);
	reply.setMessage("");
	reply.setFatal(false);

	// DriverControl writes its findings into this same reply object. The reply is then sent
	// whatever it holds, fatal or not.
	DriverControl.getDriverControl().sanityCheck(job, reply);

	// This is logged only when the check left a message.
	if (reply.hasMessage()) {
	    Globals.detail("Sanity check reply message: " + reply.message() +
		    (reply.isFatal() ? " (fatal)" : " (non-fatal)"));
	}

	// The result of sending the reply is ignored (but we try to
	// send to the message).
	connection.sendReply(reply);
    }
}
