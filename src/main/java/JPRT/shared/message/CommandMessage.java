/*
 * Builds a command message envelope: each new instance takes a unique id from a synchronized
 * counter seeded with the current time, and adds a child element named after its class. It also
 * holds the reply and the sent and reply timestamps, from which the elapsed time is derived.
 */
package JPRT.shared.message;

import JPRT.shared.message.reply.ReplyMessage;

public class CommandMessage extends Message {

  // Primary unique id counter
  private static long id = System.currentTimeMillis();

  /** @description Return a simple unique identifier counter */
  private synchronized static long getUniqueID() { return ++id; }

  private ReplyMessage reply         = null;
  private long         sentTimeStamp = 0;
  private long         replyTimeStamp = 0;

  /*
   * Object construction and destruction
   */

  // Construct from a generic xml message
  public CommandMessage(final Message message) {
    super(message);
  }

  public CommandMessage() {
    this( (OutOfBandData)null );
  }  

  public CommandMessage(final OutOfBandData outOfBandData) {

    super(getUniqueID(),false,outOfBandData);

    String className = getClass().getName();
    int index = className.lastIndexOf('.');
    if (index != -1) {
      className = className.substring(index+1);
    }

    // Drops the last seven characters of the simple name, so "PingCommand" yields "Ping"; a simple
    // name shorter than seven characters throws.
    String elemName = className.substring(0,className.length()-"Command".length());
    getRootElement().addContent( document().createElement(elemName) );
  }

  public ReplyMessage getReply() { return reply; }
  public void         setReply(final ReplyMessage message) { reply = message; }

  public void setSentTimeStamp(final long value) {
    sentTimeStamp = value;
  }

  public long getReplyTimeStamp() { return replyTimeStamp; }

  public void setReplyTimeStamp(final long value) {
    replyTimeStamp = value;
  }

  public long getElapsedTime() {
    long diff = -1;
    // Stays -1 unless both stamps are positive; sent 1000 and reply 1250 give 250.
    if (replyTimeStamp > 0 && sentTimeStamp > 0) {
      diff = replyTimeStamp - sentTimeStamp;
    }
    return diff;
  }

}
