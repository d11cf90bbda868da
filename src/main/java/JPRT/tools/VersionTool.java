package JPRT.tools;

import JPRT.Version;
import JPRT.tools.shared.OptionEnum;
import JPRT.tools.shared.Tool;

import java.util.List;

/**
 * A Tool used to print out the version of jprt currently in use.
 */
public class VersionTool {
    /**
     * The usual suspect: main method.
     */
    public static void main(String[] argv) {
        // Only these options are accepted by this tool.
        OptionEnum[] opts = {
            OptionEnum.HELP,
            OptionEnum.USAGE,
            OptionEnum.VERBOSE,
            OptionEnum.LOGGING,
            OptionEnum.DEBUG,
            OptionEnum.D
        };


        // Parse options
        Tool tool = new Tool("jprt_version",
                "Prints out the version of jprt",
                "Used to verify prt version.\n",
                opts,
                null,
                argv, false, false);

        // We find the current version of the local install.
        tool.stdout("JPRT Version: " + Version.getCurrent());
        // When VERBOSE is absent the default false applies, so the history is printed only on
        // request.
        boolean verbose = tool.getOptionBooleanValue(OptionEnum.VERBOSE, false);
        if (verbose) {
            // Include list of version id's which information is included in JPRT.
            List<String> history = Version.getHistory();
            // The blank line keeps the current version apart from the history list.
            tool.stdout("");
            tool.stdout("JPRT Version History: ");
            // Each history entry is indented four spaces under the heading.
            for (String ver : history) {
                tool.stdout("    " + ver);
            }
        }
        tool.exit();
    }
}
