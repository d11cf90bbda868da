/*
 * Carries a TestTargetStatus boxed into a testStatus child, the same layout
 * SendTimeoutEmailCommand uses; the message-based constructor checks for that child, and
 * getTestTargetStatus unboxes it.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.transported.status.TestTargetStatus;
import JPRT.xmltransport.AutoBoxer;

public class UpdateTestTargetCommand extends CommandMessage
{
    public UpdateTestTargetCommand(Message message)
    {
        super(message);

        getPrimaryElement().checkChildElem("testStatus");
    }

    /**
     * Boxing and unboxing both use the name testStatus.
     */
    public UpdateTestTargetCommand(TestTargetStatus target)
    {
        getPrimaryElement().addContent(AutoBoxer.box(target, "testStatus"));
    }

    public TestTargetStatus getTestTargetStatus()
    {
        return AutoBoxer.unbox(getPrimaryElement().getChild("testStatus"),
                               TestTargetStatus.class);
    }
}
