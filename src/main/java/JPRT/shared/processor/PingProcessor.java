/*
 * Answers any command with a success reply on its connection, without checking the message's type
 * or contents.
 */
package JPRT.shared.processor;

import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.reply.ReplyMessage;

public class PingProcessor implements MessageProcessor {

    @Override
    public void processMessage(Connection connection, CommandMessage message) {
        // send a reply
        //
        connection.sendReply(new ReplyMessage(message, true));
    }
}
