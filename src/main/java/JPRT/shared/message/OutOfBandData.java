package JPRT.shared.message;

import JPRT.shared.Globals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;

/**
 * There are two mechanisms for sending data over a socket,
 * one through the xml channel and the other not.  This object
 * encapsulates the logic for sending data over the latter
 * (not the XML channel).
 */
public class OutOfBandData {

  /**  The size of the buffer used during transfers */
  private static final int BUFFER_SIZE = 65536;

  /** O/S File object which contains the data to be sent */
  private final File file;

  /** The number of bytes to transfer */
  private final int len;

  /** The buffer used during transfers */
  private final ByteBuffer buf;

  /*
   * Object construction and destruction
   */

  public OutOfBandData(final File localFile)
          throws FileNotFoundException, IOException {

    // Past the int range only a warning is given, and the cast keeps just the low 32 bits of the
    // length.
    final long len = localFile.length();
    if ((int)len != len) {
      Globals.warning("File is too long to send over the socket");
    }
    file = localFile;
    this.len = (int)len;
    // The buffer is never larger than the data and is capped at 64 KiB. A 1000-byte file gets 1000
    // bytes; a 1 MB file gets 65536.
    buf  = ByteBuffer.allocate(bufferSize(len));
  }

  /**
   * Receiving side: no local file is held, and readFromChannel() is given the target file.
   */
  public OutOfBandData(long fileLen) throws IOException {

    if ((int)fileLen != fileLen) {
      Globals.warning("File is too long to send over the socket");
    }
    file = null;
    this.len = (int)fileLen;
    buf  = ByteBuffer.allocate(bufferSize(fileLen));
  }

  public int length() { return len; }

  /** @description Write data to the NIO socket channel */
  public int writeToChannel(final SocketChannel channel) {

    // Returns the number of bytes sent; it stays 0 if the file cannot be opened.
    int n = 0;
    FileInputStream in      = null;
    FileChannel     fchannel = null;
    try {
      try {
        in  = new FileInputStream(file);
        fchannel = in.getChannel();
        n       = transfer(fchannel, channel, len);
      } catch (IOException e) {
        Globals.detail(e, "IOException writing to channel");
      }
    } finally {
      if (fchannel != null) {
        try {
          fchannel.close();
        } catch (IOException e) {
          Globals.detail(e, "IOException closing write channel");
        }
      }

      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Globals.detail(e, "IOException closing write channel file");
        }
      }
    }

    return n;
  }

  /** @description Read data from the channel and write it into the file */
  public int readFromChannel(final SocketChannel channel, File f) {

    int n = 0;
    FileOutputStream out     = null;
    FileChannel     fchannel = null;
    try {
      try {
        out = new FileOutputStream(f);
        fchannel = out.getChannel();
        n       = transfer(channel, fchannel, len);
      } catch (IOException e) {
        Globals.detail(e, "IOException closing channel");
      }
    } finally {
      if (fchannel != null) {
        try {
          fchannel.close();
        } catch (IOException e) {
          Globals.detail(e, "IOException closing channel");
        }
      }

      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          Globals.detail(e, "IOException closing channel file");
        }
      }
    }

    return n;
  }

  /** @description Return the default buffer size for use with file copies */
  private static int bufferSize(final long len) {
    int bufSize;
    if (len < BUFFER_SIZE) {
      // A zero length gives a zero-capacity buffer, and transfer() then sends nothing.
      bufSize = (int)len;
    } else {
      bufSize = BUFFER_SIZE;
    }
    return bufSize;
  }

  /** @description Transfer data from one channel buffer to another channel */
  private int transfer(ByteChannel from, ByteChannel to, int len) throws IOException {

    int nsent = 0;
    int nread = 0;

    while (nsent < len) {
      buf.clear();
      // The limit stops the read at the remaining byte count, so no bytes past len are taken from
      // the channel.
      if(len - nsent < buf.capacity()) {
          buf.limit(len - nsent);
      }
      int iread = from.read(buf);
      // End of stream, or a read that returns nothing, ends the transfer early; the shortfall is
      // reported below.
      if (iread <= 0) {
        break;
      }
      nread += iread;
      buf.flip();
      int isent = 0;
      // A write may take only part of the buffer, so it is retried until every byte just read has
      // been written.
      while (isent < iread) {
        int i = to.write(buf);
        if (i < 0) {
          Globals.warning("OutOfBandData buffer write failed");
          break;
        }
        isent += i;
      }
      nsent += isent;
    } // while (loop over reading)

    // A short read or a failed write is only logged; callers must compare the returned count with
    // length().
    if (nsent != len || nread != nsent) {
      Globals.warning(
         "OutOfBandData write failed, sent " + nsent + " bytes, read " + nread + " bytes, " +
         "wanted " + len + " bytes");
    }

    return nsent;
  }

}
