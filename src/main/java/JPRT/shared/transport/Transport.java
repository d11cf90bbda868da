package JPRT.shared.transport;

import JPRT.shared.message.Message;

/**
 * Base interface for connections so that we can support different transport
 * types and not break any of the processing logic.
 */
public interface Transport {

    /**
     * Receives a message from the transport.
     *
     * @return The message received or null if there was a transport problem occurred.  
     */
    public Message receiveMessage();

    /**
     * Sends a message to the "other end" of the communication channel
     *
     * @param message The message to send.
     * @return True if the message was sent successfully, false if not (which should only happen if the transport has closed).
     */
    public boolean sendMessage(Message message);

    /**
     * Closes the transport.
     */
    public void close();

    /**
     * Checks if the transport is open.
     *
     * @return true if open, else false.
     */
    public boolean isOpen();
}
