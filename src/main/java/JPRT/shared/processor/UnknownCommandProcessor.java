package JPRT.shared.processor;

import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.reply.ReplyMessage;

public class UnknownCommandProcessor implements MessageProcessor {

    @Override
    public void processMessage(Connection connection, CommandMessage message) {
        // assume something is wrong somewhere up stream.  send a failure reply
        //
        connection.sendReply(new ReplyMessage(message, false));
    }

}
