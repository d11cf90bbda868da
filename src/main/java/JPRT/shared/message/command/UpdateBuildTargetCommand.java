/*
 * Carries a BuildTargetStatus boxed into a buildStatus child, unlike the buildTarget child of
 * SubmitBuildTargetCommand; received messages are checked for it, and getBuildTargetStatus unboxes
 * it.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.transported.status.BuildTargetStatus;
import JPRT.xmltransport.AutoBoxer;

public class UpdateBuildTargetCommand extends CommandMessage
{
    public UpdateBuildTargetCommand(Message message)
    {
        super(message);

        getPrimaryElement().checkChildElem("buildStatus");
    }

    public UpdateBuildTargetCommand(BuildTargetStatus target)
    {
        getPrimaryElement().addContent(AutoBoxer.box(target, "buildStatus"));
    }

    /**
     * Unboxes by child name, so it depends on buildStatus matching the sending constructor.
     */
    public BuildTargetStatus getBuildTargetStatus()
    {
        return AutoBoxer.unbox(getPrimaryElement().getChild("buildStatus"),
                               BuildTargetStatus.class);
    }
}
