package JPRT.shared.processor;

import JPRT.shared.JprtException;
import JPRT.shared.connection.Connection;
import JPRT.shared.external.ExternalCmd;
import JPRT.shared.external.ReturnValue;
import JPRT.shared.message.CommandMessage;
import JPRT.shared.message.command.PutFileCommand;
import JPRT.shared.message.reply.ReplyMessage;

public class PutFileProcessor implements MessageProcessor {

    @Override
    public void processMessage(Connection connection, CommandMessage message) {
        // make sure that we have the right kind of message
        //
        if(message instanceof PutFileCommand) {
            PutFileCommand command = (PutFileCommand)message;
            String fileName = command.getToFileName();
            String permissions = command.getPermissions();
            boolean success = false;
            // set the requested permissions on the received file
            //
            ReturnValue rv = ExternalCmd.chmod(permissions, fileName);
            success = rv.isOk();
            // send a reply
            //
            connection.sendReply(new ReplyMessage(message, success));

        } else {
            // if this happens, someone has not set up the rest of the system errr
            // and needs to be taught...
            //
            throw new JprtException("CommandMessage is not instance of PutFileCommand");
        }
    }
}
