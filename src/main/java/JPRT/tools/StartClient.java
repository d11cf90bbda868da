/*
 * Starts a client instance on this machine. The platform comes from the host unless -platform
 * names one, and a named platform that differs from the host wins with only a warning. Build and
 * test capability default to true and the instance name to "primary", then ClientControl is
 * created with these values.
 */
package JPRT.tools;

import JPRT.Version;
import JPRT.client.ClientControl;
import JPRT.shared.Globals;
import JPRT.shared.transported.PlatformID;
import JPRT.tools.shared.OptionEnum;
import JPRT.tools.shared.Tool;

/** 'jprt' interpreter command (start the client) */
public class StartClient {

    /** Processes command line args and runs the command. */
    public static void main(String[] argv) {

        // Create a local arg processor that has a tools specific help and usage
        OptionEnum[] opts = {
                OptionEnum.HELP,
                OptionEnum.USAGE,
                OptionEnum.VERBOSE,
                OptionEnum.LOGGING,
                OptionEnum.DEBUG,
                OptionEnum.D,
                OptionEnum.PLATFORM,
                OptionEnum.CAN_BUILD,
                OptionEnum.CAN_TEST,
                OptionEnum.INSTANCE_NAME
        };

        Tool tool = new Tool("jprt_startclient", "Starts up a specific host client or the driver",
                "Used to do the initial startup of a client machine.\n", opts, null, argv, true, true);

        tool.stdout("JPRT Version: " + Version.getCurrent() + "\n");

        PlatformID platform = Globals.hostPlatform();

        String platformString = tool.getOptionValue(OptionEnum.PLATFORM, null);

        // An unknown platform name ends the run; a known name replaces the host value whether or
        // not it matches, warning only on a mismatch.
        if (platformString != null) {
            PlatformID arg_platform = PlatformID.fromString(platformString);
            if (arg_platform == null) {
                tool.exit("Cannot find platform with name: " + platformString);
            } else if (!arg_platform.equals(platform)) {
                Globals.warning("Specified platform: " + platformString + " does not match machine: " + platform);
                platform = arg_platform;
            } else {
                platform = arg_platform;
            }
        }

        // Null when neither the host lookup nor -platform supplied a platform; the explicit return
        // ends main here.
        if (platform == null) {
            tool.exit("Cannot automatically determine platform, use the -platform <name> option");
            return;
        }

        boolean canBuild = tool.getOptionBooleanValue(OptionEnum.CAN_BUILD, true);
        boolean canTest = tool.getOptionBooleanValue(OptionEnum.CAN_TEST, true);

        String instance = tool.getOptionValue(OptionEnum.INSTANCE_NAME, "primary");

        // Both capability flags and the instance name are resolved before the client is created,
        // so options left unset take their defaults.
        ClientControl.createClientControl(instance, platform, canBuild, canTest);

        // The startup message is printed only with -verbose, after createClientControl has
        // returned.
        if (tool.getOptionBooleanValue(OptionEnum.VERBOSE, false)) {
            tool.stdout("Client has started");
        }
    }
}
