package JPRT.shared.processor;

import JPRT.shared.Globals;
import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.OutOfBandData;
import JPRT.shared.message.command.GetFileCommand;
import JPRT.shared.message.reply.GetFileReply;
import JPRT.shared.message.reply.ReplyMessage;

import java.io.File;

public class GetFileProcessor implements MessageProcessor {

    @Override
    public void processMessage(Connection connection, CommandMessage message) {
        // make sure that we have the right kind of message
        //
        if(message instanceof GetFileCommand) {
            GetFileCommand command = (GetFileCommand)message;
            String fileName = command.getFromFileName();
            String toFileName = command.getToFileName();
            boolean failed = true;
            try {
                // load up our out of band data with the contents of the file
                //
                OutOfBandData outOfBandData = new OutOfBandData(new File(fileName));
                // send it to the reply
                //
                connection.sendReply(new GetFileReply(message, toFileName, outOfBandData));
                failed = false;
            } catch(Throwable t) {
                Globals.warning(t, "Exception while sending file "+fileName+" to "+toFileName);
            }

            // send a failure reply if the file could not be sent
            //
            if ( failed ) {
                connection.sendReply(new ReplyMessage(message, false));
            }

        } else {
            // if this happens, someone has not set up the rest of the system errr
            // and needs to be taught...
            //
            throw new JprtException("CommandMessage is not instance of GetFileCommand");
        }
    }
}
