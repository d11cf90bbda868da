/*
 * Carries an on/off flag and a comment as attributes; String.valueOf writes the boolean as the
 * text true or false, and received messages are checked for both attributes.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;

public class SetAcceptingWorkCommand extends CommandMessage
{
    public SetAcceptingWorkCommand(Message message)
    {
        super(message);

        getPrimaryElement().checkAttr("isAcceptingWork");
        getPrimaryElement().checkAttr("comment");
    }

    public SetAcceptingWorkCommand(boolean value, String comment)
    {
        getPrimaryElement().setAttribute("isAcceptingWork",
                                         String.valueOf(value));
        getPrimaryElement().setAttribute("comment", comment);
    }
}
