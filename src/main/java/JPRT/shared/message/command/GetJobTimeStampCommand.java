/*
 * A command with no payload: one constructor builds an empty command, the other wraps a received
 * message unchanged.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;

public class GetJobTimeStampCommand extends CommandMessage
{
    public GetJobTimeStampCommand(Message message)
    {
        super(message);
    }

    public GetJobTimeStampCommand() {}
}
