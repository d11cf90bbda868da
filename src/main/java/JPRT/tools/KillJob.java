/*
 * Kills one or more jobs named on the command line. The trailing arguments are converted to JobIDs
 * and handed in one call to the Tool, together with the requesting user and a comment. The user
 * defaults to the name from Globals and the comment to a fixed placeholder when the options are
 * absent.
 */
package JPRT.tools;

import JPRT.Version;
import JPRT.shared.Globals;
import JPRT.shared.transported.JobID;
import JPRT.tools.shared.OptionEnum;
import JPRT.tools.shared.Tool;

import java.util.List;

/** 'jprt' interpreter command (kill an existing job) */
public class KillJob {

    /** Processes command line args and runs the command. */
    public static void main(String[] argv) {

        // Create a local arg processor that has a tools specific help and usage
        OptionEnum[] opts = {
                OptionEnum.COMMENT,
                OptionEnum.USER,
                OptionEnum.HELP,
                OptionEnum.USAGE,
                OptionEnum.VERBOSE,
                OptionEnum.LOGGING,
                OptionEnum.DEBUG,
                OptionEnum.D
        };

        Tool tool = new Tool("jprt_kill", "Kills a submitted job",
                "Used to kill a submitted job, even if it has started.\n" +
                        "This command can be used on any job, in any state.\n" +
                        "Please note that there are no user restrictions, any user can \n" +
                        "kill any job. If your job is killed, you will receive an email \n" +
                        "stating the job was killed, and who killed it.\n", opts,
                "{jobIds}", argv, false, false);

        tool.stdout("JPRT Version: " + Version.getCurrent() + "\n");

        // Process all trailing args
        List<String> extras = tool.getTrailingArgs();
        // At least one job ID is required; a null or empty trailing list is a usage error.
        if (extras == null || extras.size() <= 0) {
            tool.usageError("No jobs supplied");
        }

        // The -user option overrides the name passed to killJobs; without it the current user name
        // from Globals is used.
        String user = tool.getOptionValue(OptionEnum.USER, Globals.user_name);

        String comment = tool.getOptionValue(OptionEnum.COMMENT, "No comment provided.");

        tool.stdout("(It may take several minutes to kill a job)");

        // All IDs are converted before any kill is requested, and the whole list goes to killJobs
        // in a single call.
        List<JobID> jobs = JobID.fromStrings(extras);

        tool.killJobs(jobs, user, comment);

        tool.exit();
    }
}
