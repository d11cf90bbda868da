/*
 * Answers a status command by reading the current client status from the shared ClientControl and
 * sending it back on the same connection as a GetStatusReply.
 */
package JPRT.client.processor;

import JPRT.client.ClientControl;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.reply.GetStatusReply;
import JPRT.shared.processor.MessageProcessor;

public class GetStatusProcessor implements MessageProcessor {

    public void processMessage(Connection connection, CommandMessage message) {
        ClientControl control = ClientControl.getClientControl();
        connection.sendReply(new GetStatusReply(message, control.getClientStatus()));
    }
}
