/*
 * Carries a BuildTargetStatus boxed by AutoBoxer into a buildTarget child; the message-based
 * constructor checks that the child exists, and getBuildTargetStatus unboxes it.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.transported.status.BuildTargetStatus;
import JPRT.xmltransport.AutoBoxer;

public class SubmitBuildTargetCommand extends CommandMessage
{
    public SubmitBuildTargetCommand(Message message)
    {
        super(message);

        getPrimaryElement().checkChildElem("buildTarget");
    }

    public SubmitBuildTargetCommand(BuildTargetStatus target)
    {
        // The element name buildTarget is shared with the check and the getter; changing it in one
        // place breaks the round trip.
        getPrimaryElement().addContent(AutoBoxer.box(target, "buildTarget"));
    }

    public BuildTargetStatus getBuildTargetStatus()
    {
        return AutoBoxer.unbox(getPrimaryElement().getChild("buildTarget"),
                               BuildTargetStatus.class);
    }
}
