/*
 * Base reply type whose root element carries a completedSuccessfully flag. A reply is built from
 * the CommandMessage it answers, reusing that command's message ID and adding an element named
 * after the command; a received reply is wrapped from a Message and checked for the flag. The
 * remaining accessors read and write the message, isFatal and timeStamp attributes on the primary
 * element, which subclasses extend with their own attributes or children.
 */
package JPRT.shared.message.reply;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.message.OutOfBandData;
import JPRT.shared.transported.TimeStampID;
import JPRT.xml.XmlElement;

public class ReplyMessage extends Message
{
    public ReplyMessage(Message message)
    {
        super(message);
        getRootElement().checkAttr("completedSuccessfully");
    }

    public ReplyMessage(CommandMessage message,
                        boolean completedSuccessfully)
    {
        // Delegates with null out-of-band data, for replies that carry no file content.
        this(message, completedSuccessfully, null);
    }

    public ReplyMessage(CommandMessage message,
                        boolean completedSuccessfully,
                        OutOfBandData outOfBandData)
    {
        super(message.getMessageId(), true, outOfBandData);
        XmlElement root = getRootElement();
        root.setAttribute("completedSuccessfully",
                          String.valueOf(completedSuccessfully));

        // Creates the element from this reply's own document and gives it the command's name, so
        // the reply names the command it answers.
        root.addContent(document().createElement(message.getName()));
    }

    public boolean completedSuccessfully()
    {
        return getRootElement().getBooleanAttribute("completedSuccessfully");
    }

    public void setMessage(String msg)
    {
        getPrimaryElement().setAttribute("message", msg);
    }

    public void setFatal(boolean yes)
    {
        getPrimaryElement().setAttribute("isFatal", yes ? "true" : "false");
    }

    public TimeStampID timeStamp()
    {
        String value = getPrimaryElement().getAttributeValue("timeStamp");
        return TimeStampID.fromString(value);
    }

    public String message()
    {
        return getPrimaryElement().getAttributeValue("message");
    }

    /**
     * Treats both a missing attribute and an empty string as no message.
     */
    public boolean hasMessage()
    {
        return message() != null && !message().equals("");
    }

    public boolean isFatal()
    {
        return getPrimaryElement().getBooleanAttribute("isFatal");
    }
}
