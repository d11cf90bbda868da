package JPRT.tools;

import JPRT.Version;
import JPRT.tools.shared.OptionEnum;
import JPRT.tools.shared.Tool;

import java.util.List;

/** 'jprt' interpreter command (extract information from xml state files) */
public class Extract {

    /** Processes command line args and runs the command. */
    public static void main(String[] argv) {

        // Create a local arg processor that has a tools specific help and usage
        OptionEnum[] opts = {
                OptionEnum.PRINT_FIELD,
                OptionEnum.HELP,
                OptionEnum.USAGE,
                OptionEnum.VERBOSE,
                OptionEnum.LOGGING,
                OptionEnum.DEBUG,
                OptionEnum.D
        };

        Tool tool = new Tool("jprt_extract", "Extracts information from the xml file of a job.",
                "Used on jobs that have finished.\n" +
                        "This is used to extract basic information from a PRT xml state file.\n" +
                        "You must provide a path to at least one PRT xml state file.\n",
                opts, "{xmlStateFiles}", argv, false, false);

        tool.stdout("JPRT Version: " + Version.getCurrent() + "\n");

        // Trailing arguments are paths to xml state files, not job IDs.
        List<String> args = tool.getTrailingArgs();
        // At least one path is required. Options alone are a usage error.
        if (args == null || args.size() <= 0) {
            tool.usageError("Must have at least one valid xml file as input");
        }

        // Paths are handled in command-line order, with one call per path. A path given twice is
        // extracted twice.
        for (String path : args) {
            tool.extractFieldsFromJob(path);
        }
    }
}
