/*
 * Carries file names, permissions and out-of-band data for a file transfer; the out-of-band data
 * is handed to the CommandMessage constructor, while the names and permissions go into
 * primary-element attributes.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.message.OutOfBandData;

public class PutFileCommand extends CommandMessage
{
    /**
     * Only the two file names are checked on receipt; permissions is written by the sending
     * constructor but not checked here.
     */
    public PutFileCommand(Message message)
    {
        super(message);

        getPrimaryElement().checkAttr("fromFileName");
        getPrimaryElement().checkAttr("toFileName");
    }

    public PutFileCommand(String fileName, String toFileName,
                          String permissions, OutOfBandData outOfBandData)
    {
        super(outOfBandData);

        getPrimaryElement().setAttribute("fromFileName",
                                         fileName);
        getPrimaryElement().setAttribute("toFileName",
                                         toFileName);
        getPrimaryElement().setAttribute("permissions",
                                         permissions);
    }
}
