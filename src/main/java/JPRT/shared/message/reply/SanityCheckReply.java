/*
 * A successful reply to a sanity check with no extra content; received replies get only
 * ReplyMessage's completedSuccessfully check.
 */
package JPRT.shared.message.reply;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;

public class SanityCheckReply extends ReplyMessage
{
    public SanityCheckReply(Message message)
    {
        super(message);
    }

    public SanityCheckReply(CommandMessage message)
    {
        super(message, true);
    }
}
