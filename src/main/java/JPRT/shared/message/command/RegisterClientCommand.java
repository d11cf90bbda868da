/*
 * Registers a client by writing hostname, instance and platform as primary-element attributes and
 * appending the capabilities object, packed by a Packer under the element name capabilities, as
 * child content.
 */
package JPRT.shared.message.command;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.Message;
import JPRT.shared.transported.CapabilitiesID;
import JPRT.shared.transported.PlatformID;
import JPRT.xmltransport.Packer;

public class RegisterClientCommand extends CommandMessage
{
    /**
     * No attributes or children are checked for a received registration, unlike the other commands
     * here that carry a payload.
     */
    public RegisterClientCommand(Message message)
    {
        super(message);
    }

    public RegisterClientCommand(String hostname, String instance,
                                 PlatformID platform,
                                 CapabilitiesID capa)
    {
        getPrimaryElement().setAttribute("hostname", hostname);
        getPrimaryElement().setAttribute("instance", instance);
        getPrimaryElement().setAttribute("platform", platform.toString());

        Packer packer = new Packer();
        getPrimaryElement().addContent(packer.pack(capa, "capabilities"));
    }
}
