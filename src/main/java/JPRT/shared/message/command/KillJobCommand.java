/*
 * Carries a job ID, user ID and comment as three primary-element attributes; the message-based
 * constructor checks all three, so a received kill request must carry each of them.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.transported.JobID;

public class KillJobCommand extends CommandMessage
{
    public KillJobCommand(Message message)
    {
        super(message);

        getPrimaryElement().checkAttr("jobID");
        getPrimaryElement().checkAttr("userID");
        getPrimaryElement().checkAttr("comment");
    }

    /**
     * The job ID is stored in its toString form, while userID and comment are stored as given.
     */
    public KillJobCommand(JobID jobID, String userID, String comment)
    {
        getPrimaryElement().setAttribute("jobID",
                                         jobID.toString());
        getPrimaryElement().setAttribute("userID",
                                         userID);
        getPrimaryElement().setAttribute("comment",
                                         comment);
    }
}
