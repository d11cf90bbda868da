/*
 * Successful reply carrying a TimeStampID as text in the timeStamp attribute; received replies are
 * checked for that attribute, which ReplyMessage.timeStamp parses back with
 * TimeStampID.fromString.
 */
package JPRT.shared.message.reply;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.transported.TimeStampID;

public class GetJobTimeStampReply extends ReplyMessage
{
    public GetJobTimeStampReply(Message message)
    {
        super(message);

        getPrimaryElement().checkAttr("timeStamp");
    }

    public GetJobTimeStampReply(CommandMessage message, TimeStampID timeStamp)
    {
        super(message, true);

        getPrimaryElement().setAttribute("timeStamp", timeStamp.toString());
    }
}
