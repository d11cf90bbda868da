/*
 * Reply holding one boxed status object, either an OverallStatus or a ClientStatus, as the primary
 * element's single child. Boxing here passes no element name, so the child's name is left to
 * AutoBoxer, and nothing records which kind was sent.
 */
package JPRT.shared.message.reply;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.transported.status.ClientStatus;
import JPRT.shared.transported.status.OverallStatus;
import JPRT.xmltransport.AutoBoxer;

public class GetStatusReply extends ReplyMessage
{
    public GetStatusReply(Message message)
    {
        super(message);

        getPrimaryElement().checkChildCount(1);
    }

    public GetStatusReply(CommandMessage message, OverallStatus status)
    {
        super(message, true);
        getPrimaryElement().addContent(AutoBoxer.box(status));
    }

    public GetStatusReply(CommandMessage message, ClientStatus status)
    {
        super(message, true);
        getPrimaryElement().addContent(AutoBoxer.box(status));
    }

    /**
     * Checks the single-child rule again before unboxing the first child as an OverallStatus; the
     * caller must already know which status kind the sender boxed.
     */
    public OverallStatus getOverallStatus()
    {
        getPrimaryElement().checkChildCount(1);
        return AutoBoxer.unbox(getPrimaryElement().getFirstChild(), OverallStatus.class);
    }

    public ClientStatus getClientStatus()
    {
        getPrimaryElement().checkChildCount(1);
        return AutoBoxer.unbox(getPrimaryElement().getFirstChild(), ClientStatus.class);
    }
}
