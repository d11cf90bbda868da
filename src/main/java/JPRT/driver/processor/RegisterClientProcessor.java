/*
 * Handles a command that registers a remote client with the driver. It checks the message type,
 * then reads the hostname, instance, platform and capabilities. If these are valid, it builds a
 * Client bound to the incoming connection and adds it to the driver's client manager. A boolean
 * reply tells the sender whether registration happened.
 */
package JPRT.driver.processor;

import JPRT.driver.Client;
import JPRT.driver.ClientManager;
import JPRT.driver.DriverControl;
import JPRT.shared.Globals;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.RegisterClientCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.transported.CapabilitiesID;
import JPRT.shared.transported.PlatformID;

/**
 * A processor for a <code>RegisterClientCommand</code> message.
 * <br>
 * Creates and registers a <code>Client</code> with the
 * <code>ClientManager</code>.
 *
 * @see JPRT.driver.ClientManager
 * @see JPRT.driver.Client
 */
public class RegisterClientProcessor implements MessageProcessor {
    public RegisterClientProcessor() {
    }

    public void processMessage(Connection connection, CommandMessage message) {
	boolean retVal = false;

	// Any other message type throws here, before a reply is built, so the sender gets no answer.
	if(!(message instanceof RegisterClientCommand)) {
	    throw new JprtException("CommandMessage if not instance of " +
		"RegisterClientCommand");
	}

	RegisterClientCommand reg = (RegisterClientCommand) message;

	String hostname = reg.getHostname();
	String instance = reg.getInstance();
	PlatformID platform = reg.getPlatform();
	CapabilitiesID cap = reg.getCapabilities();

	// Instance is not checked, so a null instance still reaches the Client constructor. A missing
	// hostname, platform or capabilities only logs a warning and leaves retVal false.
	if (hostname == null || platform == null || cap == null) {
	    Globals.warning("Invalid register message: " + reg.getSummary());
	} else {
	    ClientManager clientManager = DriverControl.getDriverControl().getClientManager();
	    Client client = new Client(connection, hostname, instance, platform, cap);
	    clientManager.register(client);
	    Globals.message("Driver has registered client " +
		    client.toString() + " as a " + platform + " client");
	    retVal = true;
	}

	// The result of sending the reply is ignored (but we try to
	// send to the message).
	ReplyMessage reply = new ReplyMessage(message, retVal);

	// The reply goes out on both paths, carrying false when the message was rejected.
	connection.sendReply(reply);
    }
}
