package JPRT.driver.processor;

import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.reply.GetJobTimeStampReply;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.transported.TimeStampID;

/**
 * A processor for a <code>GetJobTimeStampCommand</code> message.
 * <br>
 * Replies with a unique time stamp ID.
 */
public class GetJobTimeStampProcessor implements MessageProcessor {
    public GetJobTimeStampProcessor() {
    }

    /**
     * No type check is made, since nothing is read from the command. Every call replies with the
     * value of TimeStampID.unique().
     */
    public void processMessage(Connection connection, CommandMessage message) {
        GetJobTimeStampReply reply = new GetJobTimeStampReply(message, TimeStampID.unique());
        connection.sendReply(reply);
    }
}
