/*
 * Wraps a job ID as a command: one constructor writes its text form into the jobID attribute, the
 * other checks a received message for that attribute.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.transported.JobID;

public class ContinueJobCommand extends CommandMessage
{
    public ContinueJobCommand(Message message)
    {
        super(message);

        getPrimaryElement().checkAttr("jobID");
    }

    public ContinueJobCommand(JobID jobID)
    {
        getPrimaryElement().setAttribute("jobID",
                                         jobID.toString());
    }
}
