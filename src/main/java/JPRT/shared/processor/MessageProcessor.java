/*
 * One handler method that takes a command message with its connection.
 */
package JPRT.shared.processor;

import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;

public interface MessageProcessor {
    public void processMessage(Connection connection, CommandMessage message);
}
