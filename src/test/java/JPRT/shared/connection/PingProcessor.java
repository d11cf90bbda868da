package JPRT.shared.connection;

import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;

/**
 * A Ping processor of this package, which fails every ping: it shows that a connection serving
 * this package takes its own processor before the shared one.
 */
public class PingProcessor implements MessageProcessor {

    @Override
    public void processMessage(Connection connection, CommandMessage message) {
        connection.sendReply(new ReplyMessage(message, false));
    }
}
