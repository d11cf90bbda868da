/*
 * Handles a build-target submission on the client: the target carried by the command goes to the
 * builder, and a reply reports whether the builder accepted it.
 */
package JPRT.client.processor;

import JPRT.client.ClientControl;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.SubmitBuildTargetCommand;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;
import JPRT.shared.transported.status.BuildTargetStatus;

/**
 * Submits a build target to the builder.
 * It replies with success if the target build was accepted
 * or sends a failure reply otherwise.
 */
public class SubmitBuildTargetProcessor implements MessageProcessor {

    public void processMessage(Connection connection, CommandMessage message) {
        boolean successful = false;
        if (message instanceof SubmitBuildTargetCommand) {
            BuildTargetStatus target = ((SubmitBuildTargetCommand)message).getBuildTargetStatus();
            ClientControl control = ClientControl.getClientControl();
            // The builder's boolean answer becomes the reply's success flag, so a refused target
            // still gets a reply, just a failed one.
            successful = control.getBuilder().submitTarget(target);
            ReplyMessage reply = new ReplyMessage(message, successful);
            connection.sendReply(reply);
        }
        else {
            // A command of any other type gets no reply; the exception propagates out of
            // processMessage instead.
            throw new JprtException("CommandMessage instance is not a SubmitBuildTargetCommand");
        }
    }
}
