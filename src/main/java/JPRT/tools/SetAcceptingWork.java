package JPRT.tools;

import JPRT.Version;
import JPRT.tools.shared.OptionEnum;
import JPRT.tools.shared.Tool;

/** 'jprt' interpreter command (toggle driver accepting work) */
public class SetAcceptingWork {

    /** Processes command line args and runs the command. */
    public static void main(String[] argv) {

        // Create a local arg processor that has a tools specific help and usage
        OptionEnum[] opts = {
                OptionEnum.ACCEPTING,
                OptionEnum.COMMENT,
                OptionEnum.HELP,
                OptionEnum.USAGE,
                OptionEnum.VERBOSE,
                OptionEnum.LOGGING,
                OptionEnum.DEBUG,
                OptionEnum.D
        };

        Tool tool = new Tool("jprt_setacceptingwork", "Toggle the driver to accept ot not accept submitted jobs.",
                "Used by the administrator to shutdown further jobs from being\n" +
                        "accepted.\n", opts, null, argv, true, true);

        tool.stdout("JPRT Version: " + Version.getCurrent() + "\n");

        // Simple options
        boolean accepting =  tool.getOptionBooleanValue(OptionEnum.ACCEPTING, true);
        // "???" is sent when no comment is given.
        String comment = tool.getOptionValue(OptionEnum.COMMENT, "???");

        // The new state is reported only after setAcceptingWork returns true. A false result ends
        // the run with an error.
        if (tool.setAcceptingWork(accepting, comment)) {
            if (accepting) {
                tool.stdout("Now accepting work");
            } else {
                tool.stdout("No longer accepting work");
            }
        } else {
            tool.exit("The command did not complete successfully.");
        }

        tool.exit();
    }
}
