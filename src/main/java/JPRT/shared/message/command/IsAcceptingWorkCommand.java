/*
 * Carries a single workType string in the primary element's workType attribute, which the
 * message-based constructor checks for on receipt.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;

public class IsAcceptingWorkCommand extends CommandMessage
{
    public IsAcceptingWorkCommand(Message message)
    {
        super(message);

        getPrimaryElement().checkAttr("workType");
    }

    public IsAcceptingWorkCommand(String workType)
    {
        getPrimaryElement().setAttribute("workType", workType);
    }
}
