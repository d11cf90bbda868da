/*
 * Carries a TestTargetStatus boxed into a testTarget child, a different name from the testStatus
 * child used by the update and timeout commands, so the same status type travels under a different
 * element name per command.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.transported.status.TestTargetStatus;
import JPRT.xmltransport.AutoBoxer;

public class SubmitTestTargetCommand extends CommandMessage
{
    public SubmitTestTargetCommand(Message message)
    {
        super(message);

        getPrimaryElement().checkChildElem("testTarget");
    }

    public SubmitTestTargetCommand(TestTargetStatus target)
    {
        getPrimaryElement().addContent(AutoBoxer.box(target, "testTarget"));
    }

    /**
     * Unboxes the testTarget child added by the sending constructor.
     */
    public TestTargetStatus getTestTargetStatus()
    {
        return AutoBoxer.unbox(getPrimaryElement().getChild("testTarget"),
                               TestTargetStatus.class);
    }
}
