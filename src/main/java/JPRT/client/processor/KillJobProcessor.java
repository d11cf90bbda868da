package JPRT.client.processor;

import JPRT.client.ClientControl;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.processor.MessageProcessor;

/**
 * If idle, this does nothing except send back a success message.
 * If busy, this will kill the current build/test process and then
 * send back a success message.
 */
public class KillJobProcessor implements MessageProcessor {

    /**
     * Idle or busy, the same steps run and the reply is always a success.
     */
    public void processMessage(Connection connection, CommandMessage message) {
        ClientControl control = ClientControl.getClientControl();

        // Do not take anymore work while trying to reset.
        control.setAcceptingWork(false);
        // Both builder and tester are killed unconditionally; work stays refused until both calls
        // return.
        control.getBuilder().killCurrent();
        control.getTester().killCurrent();

        // Always ready to take work.
        control.setAcceptingWork(true);

        // Send back a success since the client is now a fresh instance.
        connection.sendReply(new ReplyMessage(message, true));
    }
}
