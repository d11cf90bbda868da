/*
 * Successful reply to a file fetch: ReplyMessage marks it completed and takes the out-of-band
 * data, and the destination name goes into the toFileName attribute, which received replies are
 * checked for.
 */
package JPRT.shared.message.reply;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.message.OutOfBandData;

public class GetFileReply extends ReplyMessage
{
    public GetFileReply(Message message)
    {
        super(message);

        getPrimaryElement().checkAttr("toFileName");
    }

    public GetFileReply(CommandMessage message, String fileName,
                        OutOfBandData outOfBandData)
    {
        super(message, true, outOfBandData);
        getPrimaryElement().setAttribute("toFileName", fileName);
    }
}
