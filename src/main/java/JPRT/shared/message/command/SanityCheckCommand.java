/*
 * Carries a JobStatus boxed by AutoBoxer into a child element named jobStatus; the message-based
 * constructor checks that this child exists, and job() unboxes it back into a JobStatus.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.transported.status.JobStatus;
import JPRT.xmltransport.AutoBoxer;

public class SanityCheckCommand extends CommandMessage
{
    public SanityCheckCommand(Message message)
    {
        super(message);

        getPrimaryElement().checkChildElem("jobStatus");
    }

    public SanityCheckCommand(JobStatus job)
    {
        getPrimaryElement().addContent(
            AutoBoxer.box(job, "jobStatus"));
    }

    /**
     * Reads and unboxes the child on each call rather than keeping a field.
     */
    public JobStatus job()
    {
        return AutoBoxer.unbox(getPrimaryElement().getChild("jobStatus"),
                               JobStatus.class);
    }
}
