package JPRT.client.processor;

import JPRT.client.ClientControl;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.SubmitTestTargetCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.transported.status.TestTargetStatus;

/**
 * Submits a test target to the tester.
 * It replies with success if the target test was accepted
 * or sends a failure reply otherwise.
 */
public class SubmitTestTargetProcessor implements MessageProcessor {

    public void processMessage(Connection connection, CommandMessage message) {
        // Only assigned when the message has the right type; otherwise no reply is sent at all.
        boolean successful = false;
        if (message instanceof SubmitTestTargetCommand) {
            TestTargetStatus target = ((SubmitTestTargetCommand)message).getTestTargetStatus();
            ClientControl control = ClientControl.getClientControl();
            // The tester decides acceptance; its answer becomes the reply's success flag.
            successful = control.getTester().submitTarget(target);
            ReplyMessage reply = new ReplyMessage(message, successful);
            connection.sendReply(reply);
        }
        else {
            // A mistyped message gets no reply here; the exception goes to whoever dispatched this
            // processor.
            throw new JprtException("CommandMessage instance is not a SubmitTestTargetCommand");
        }
    }
}
