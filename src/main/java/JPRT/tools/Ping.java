package JPRT.tools;

import JPRT.Version;
import JPRT.tools.shared.OptionEnum;
import JPRT.tools.shared.Tool;

/** 'jprt' interpreter command (send a ping) */
public class Ping {

    /** Processes command line args and runs the command. */
    public static void main(String[] argv) {

        // Create a local arg processor that has a tools specific help and usage
        OptionEnum[] opts = {
                OptionEnum.HELP,
                OptionEnum.USAGE,
                OptionEnum.VERBOSE,
                OptionEnum.LOGGING,
                OptionEnum.DEBUG,
                OptionEnum.D
        };

        // This command takes no trailing arguments and always pings the driver.
        Tool tool = new Tool("jprt_ping", "Pings a specific host client or the driver",
                "Used to verify if a machine is responsive.\n", opts, null, argv, false, false);

        tool.stdout("JPRT Version: " + Version.getCurrent() + "\n");

        // Ping the driver
        long msecs = tool.pingHostAndPort();
        // Only a positive time counts as success. Zero or a negative value is reported as a
        // failure and ends the run.
        if (msecs > 0) {
            tool.stdout("Ping of driver was successful, took " + msecs + "ms");
        } else {
            tool.exit("Unable to ping driver.");
        }

        tool.exit();
    }
}
