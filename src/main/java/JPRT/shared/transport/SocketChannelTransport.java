package JPRT.shared.transport;

import JPRT.shared.Globals;
import JPRT.shared.message.Message;
import JPRT.shared.message.OutOfBandData;
import JPRT.shared.message.command.GetFileCommand;
import JPRT.shared.message.command.PutFileCommand;
import JPRT.shared.message.reply.GetFileReply;
import JPRT.shared.transported.HostID;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends and receives message objects across a SocketChannel. The message is
 * encoded as UTF-8 on transmit and decoded from UTF-8 when received.
 */
public class SocketChannelTransport implements Transport {

    private static final long START_OF_MESSAGE = -143854599625716224L;
    private static final int SIZE_OF_HEADER = 20;
    private final CharsetEncoder encoder;
    private final CharsetDecoder decoder;
    private final SocketChannel channel;
    // the local file that each get sent on this transport asked for, by message id
    private final Map<Long, String> askedFiles = Collections.synchronizedMap(new HashMap<Long, String>());

    /**
     * Static utility to create a connection of this type (we need it in
     * multiple places)
     * @return The SocketChannelTransport handle to use for the connection
     * @throws java.io.IOException On any IOException that will leave the
     *         socket connection in an unworkable state
     */
    public static SocketChannelTransport connectTo(String hostName, int port) throws IOException {

        SocketChannelTransport s = null;

        if (hostName == null) {
            Globals.fatal("Cannot connect, listener (driver) host name is null");
        } else if (port == 0) {
            Globals.fatal("Cannot connect, port number is 0");
        } else {
            // first get the host ID for the given host name
            //
            HostID host = new HostID(hostName);
            // now get the socket address for the port
            //
            InetSocketAddress address = host.getSocketAddress(port);
            // open a channel and connect to that address
            //
            SocketChannel channel = SocketChannel.open();
            channel.connect(address);
            // create our transport from this channel
            //
            s = new SocketChannelTransport(channel);
        }

        return s;
    }

    /**
     * Create a transport over the given socket channel.
     * @param channel
     */
    public SocketChannelTransport(SocketChannel channel) {

        // create the encoder and decoder for string translations
        //
        Charset charset = Charset.forName("UTF-8");
        encoder = charset.newEncoder();
        decoder = charset.newDecoder();

        this.channel = channel;

        // we want small packets of information sent without delay
        //
        try {
            channel.socket().setTcpNoDelay(true);
        } catch (IOException e) {
            Globals.warning(e, "Attempt to set TCPNODELAY true failed");
        }
    }

    /**
     * Receives a Message from the transport.
     *
     * @return The message received or null if the stream is closed.
     */
    @Override
    public Message receiveMessage() {
        Message retVal = null;
        ByteBuffer messageBuffer = null;
        int messageLength = 0;
        int messageChecksum = 0;
        int outOfBandDataLen = 0;
        OutOfBandData outOfBandData = null;
        boolean gotStart = false;

        // firstly we need to synchronize with the stream - it is possible we
        // are not on the first byte or buffers contain more than one
        // message "atomic transmissions"
        //
        ByteBuffer headerBuffer = ByteBuffer.allocate(8);
        try {
            while (readFully(headerBuffer)) {
                headerBuffer.rewind();
                if (headerBuffer.getLong() == START_OF_MESSAGE) {
                    gotStart = true;
                    break;
                }
                // shift down a position
                //
                headerBuffer.position(1);
                headerBuffer.compact();
            }
        } catch (IOException e) {
            Globals.detail(e, "IOException while trying to read a message header");
        }

        // if we got the start of a message
        //
        boolean gotLengths = false;
        if (gotStart) {
            try {
                // try to get our length fields
                //
                headerBuffer = ByteBuffer.allocate(12);
                if (readFully(headerBuffer) == false) {
                    Globals.warning("Cannot fully read the message header length fields");
                } else {
                    headerBuffer.rewind();
                    messageLength = headerBuffer.getInt();
                    messageChecksum = headerBuffer.getInt();
                    outOfBandDataLen = headerBuffer.getInt();
                    gotLengths = true;
                }
            } catch (IOException e) {
                Globals.warning(e, "Exception while processing the message header length fields");
            }
        }

        boolean gotBuffer = false;
        if (gotLengths) {
            try {
                // if we got a header, read the buffer for the primary message
                //
                messageBuffer = ByteBuffer.allocate(messageLength);
                if (readFully(messageBuffer) == false) {
                    Globals.warning("Cannot read all the primary message data");
                } else {
                    messageBuffer.rewind();
                    gotBuffer = true;
                }
            } catch (IOException e) {
                Globals.warning(e, "Exception while trying to read the primary message data");
            }
        }

        // if we get the primary message data fully, see if we have additional
        // out of band data
        //
        boolean gotRest = false;
        if (gotBuffer) {
            try {
                // if we need to read out of bound data
                //
                if (outOfBandDataLen > 0) {
                    outOfBandData = new OutOfBandData(outOfBandDataLen);
                }
                gotRest = true;
            } catch (IOException e) {
                Globals.warning(e, "Exception while preparing for the out of band message data");
            }
        }
        // finally build a message from this stuff
        //
        try {
            if (gotRest == true && checksumBuffer(messageBuffer) == messageChecksum) {

                // form our message
                //
                decoder.reset();
                CharBuffer messageDecoded = decoder.decode(messageBuffer);
                Message temp = new Message(messageDecoded.toString(), outOfBandData);
                retVal = temp.convertToMessageClass();
                // the file this side asked for, if this is the reply to one of its gets
                //
                String asked = temp.isReply() ? askedFiles.remove(temp.getMessageId()) : null;

                if (outOfBandDataLen > 0) {

                    // check file system state to clear ground
                    //
                    String fileName = retVal.getToFileName();
                    if (!mayWrite(retVal, fileName, asked)) {
                        throw new IOException("Refusing out of band data for " + fileName);
                    }
                    File f = new File(fileName);
                    f.delete();
                    File ftemp = new File(fileName + ".tmp");
                    ftemp.delete();

                    // read the stuff (into temp) and rename it to the proper file
                    //
                    int n = outOfBandData.readFromChannel(channel, ftemp);
                    if (n != outOfBandDataLen) {
                        Globals.warning("Unable to read " + outOfBandDataLen
                                + " bytes of out of band data, only got "
                                + n + " bytes.");
                        retVal = null;
                    } else {
                        // rename the temp file
                        //
                        if (!ftemp.renameTo(f)) {
                            Globals.warning("Unable to rename file " + ftemp.getPath() + " to " + f.getPath());
                            retVal = null;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // exception has occurred, log the info and return null
            //
            Globals.warning(e, "Exception trying to process the message buffer or read out of band data");
            retVal = null;
        }

        return retVal;
    }

    /**
     * Whether a received message may write its out of band data to the file: a put only inside
     * this side's archive root, the reply to a get only to the file that this side asked for.
     */
    private static boolean mayWrite(Message message, String fileName, String asked) throws IOException {
        boolean result = false;
        if (message instanceof GetFileReply) {
            result = fileName.equals(asked);
        } else if (message instanceof PutFileCommand) {
            String root = Globals.getArchiveRootDirectory(Globals.hostPlatform(), null);
            result = new File(fileName).getCanonicalPath().startsWith(new File(root).getCanonicalPath() + File.separator);
        }
        return result;
    }

    /**
     * Utility to fill the given buffer from the SocketChannel
     *
     * @param buffer
     * @return True if the buffer was filled, false if the stream ended or was closed
     */
    private boolean readFully(ByteBuffer buffer) throws IOException {
        boolean result = true;
        while (buffer.hasRemaining()) {
            // assume we did not read anything
            //
            int temp = -1;
            // try to read as much as possible...
            //
            try {
                temp = channel.read(buffer);
            } catch (AsynchronousCloseException e) {
                result = false;
                Globals.detail(e, "Exception reading byte buffer fully");
                break;
            }
            // have we hit the end of the stream?
            //
            if (temp == -1) {
                // the other side of the pipe has been closed
                //
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Sends a Message to the transport.
     *
     * @param message The message to send.
     * @return True if the message was sent successfully, false if not (which should only happen if the transport has closed).
     */
    @Override
    public synchronized boolean sendMessage(Message message) {
        // assume the send works
        //
        boolean result = true;
        if (channel.isOpen()) {
            // first get the two buffers we need for the job
            //
            String messageAsString = message.toString();
            ByteBuffer messageAsEncodedBytes = null;
            OutOfBandData outOfBandData = message.getOutOfBandData();
            int outOfBandDataLen = (outOfBandData == null) ? 0 : outOfBandData.length();
            if (message instanceof GetFileCommand) {
                askedFiles.put(message.getMessageId(), message.getToFileName());
            }

            // encode the message
            //
            try {
                encoder.reset();
                messageAsEncodedBytes = encoder.encode(CharBuffer.wrap(messageAsString));
            } catch (CharacterCodingException e) {
                Globals.warning(e, "Exception encoding message, missing character encoding");
                result = false;
            } catch (IllegalStateException e) {
                Globals.warning(e, "Exception encoding message, illegal state exception from encoder");
                result = false;
            }
            // if we have a good message and buffer, send the thing
            //
            if (result == true && messageAsEncodedBytes != null) {
                int messageLength = messageAsEncodedBytes.remaining();
                int messageChecksum = checksumBuffer(messageAsEncodedBytes);
                // fill out the header for this buffer
                //
                ByteBuffer messageHeader = ByteBuffer.allocate(SIZE_OF_HEADER);
                messageHeader.putLong(START_OF_MESSAGE);
                messageHeader.putInt(messageLength);
                messageHeader.putInt(messageChecksum);
                messageHeader.putInt(outOfBandDataLen);
                messageHeader.rewind();

                try {
                    // send the header
                    //
                    channel.write(messageHeader);
                    // send the message
                    //
                    channel.write(messageAsEncodedBytes);
                    // if we have out of band data to transport
                    //
                    if (outOfBandData != null) {
                        int n = outOfBandData.writeToChannel(channel);
                        if (n != outOfBandDataLen) {
                            Globals.warning("Message send failed, sent " + n + " bytes, should have sent " + outOfBandDataLen);
                            result = false;
                        }
                    }
                } catch (IOException e) {
                    Globals.warning(e, "IOException trying to send message");
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Simple check sum - add up all of the bytes in the byte buffer, other
     * checks are better...
     *
     * @param buffer
     * @return The sum of the (signed) bytes that were in the buffer
     */
    private int checksumBuffer(ByteBuffer buffer) {
        int checksum = 0;
        // we use the duplicate() so we don't upset the marks on the guy we came in with
        //
        ByteBuffer workingBuffer = buffer.duplicate();
        // our job is to add all of the bytes we can find
        //
        while (workingBuffer.hasRemaining()) {
            checksum += workingBuffer.get();
        }
        return checksum;
    }
    /**
     * Closes the underlying stream.
     */
    @Override
    public void close() {
        try {
            channel.close();
        } catch(IOException e) {
            Globals.warning(e, "IOException during close of transport channel");
        }
    }

    /**
     * Checks if the transport is open.
     *
     * @return true if open, else false.
     */
    @Override
    public boolean isOpen() {
        return channel.isOpen();
    }
}
