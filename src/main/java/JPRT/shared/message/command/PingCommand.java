/*
 * A command with no payload; neither constructor adds anything beyond what CommandMessage sets up.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;

public class PingCommand extends CommandMessage
{
    public PingCommand(Message message)
    {
        super(message);
    }

    public PingCommand() {}
}
