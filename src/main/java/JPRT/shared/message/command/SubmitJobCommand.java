/*
 * Carries a JobStatus boxed into a jobStatus child element, the same child name SanityCheckCommand
 * uses; received messages are checked for it, and getJobStatus unboxes it.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.transported.status.JobStatus;
import JPRT.xmltransport.AutoBoxer;

public class SubmitJobCommand extends CommandMessage
{
    public SubmitJobCommand(Message message)
    {
        super(message);

        getPrimaryElement().checkChildElem("jobStatus");
    }

    public SubmitJobCommand(JobStatus job)
    {
        getPrimaryElement().addContent(AutoBoxer.box(job, "jobStatus"));
    }

    /**
     * Unboxes the child named jobStatus back into a JobStatus.
     */
    public JobStatus getJobStatus()
    {
        return AutoBoxer.unbox(getPrimaryElement().getChild("jobStatus"),
                               JobStatus.class);
    }
}
