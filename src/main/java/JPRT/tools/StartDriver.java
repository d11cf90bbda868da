package JPRT.tools;

import JPRT.Version;
import JPRT.driver.DriverControl;
import JPRT.tools.shared.OptionEnum;
import JPRT.tools.shared.Tool;

/** 'jprt' interpreter command (start the driver) */
public class StartDriver {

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

        // This command takes no trailing arguments and accepts only the common options.
        Tool tool = new Tool("jprt_startdriver", "Starts up the driver",
                "Used by administrator only.\n", opts, null, argv, true, true);

        tool.stdout("JPRT Version: " + Version.getCurrent() + "\n");

        DriverControl.createDriverControl();

        // The confirmation is printed only in verbose mode, after createDriverControl has
        // returned.
        if (tool.getOptionBooleanValue(OptionEnum.VERBOSE, false)) {
            tool.stdout("Driver has started");
        }
    }
}
