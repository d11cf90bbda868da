/*
 * Carries source and destination file names as the fromFileName and toFileName attributes of the
 * primary element; the message-based constructor checks both attributes that the other constructor
 * writes.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;

public class GetFileCommand extends CommandMessage
{
    public GetFileCommand(Message message)
    {
        super(message);

        getPrimaryElement().checkAttr("fromFileName");
        getPrimaryElement().checkAttr("toFileName");
    }

    /**
     * The second parameter, fileName, becomes the toFileName attribute.
     */
    public GetFileCommand(String fromFileName, String fileName)
    {
        getPrimaryElement().setAttribute("fromFileName",
                                         fromFileName);

        getPrimaryElement().setAttribute("toFileName",
                                         fileName);
    }
}
