/*
 * Command-line entry that continues one suspended job: it builds a Tool from the allowed options
 * and argv, reads the dry-run flag and the trailing job IDs, then either asks the Tool to continue
 * the job or only reports what it would do.
 */
package JPRT.tools;

import JPRT.Version;
import JPRT.shared.transported.JobID;
import JPRT.tools.shared.OptionEnum;
import JPRT.tools.shared.Tool;

import java.util.List;

/** 'jprt' interpreter command (continue a suspended job) */
public class ContinueJob {

    /** Processes command line args and runs the command. */
    public static void main(String[] argv) {

        // Create a local arg processor that has a tools specific help and usage
        OptionEnum[] opts = {
                OptionEnum.DRYRUN,
                OptionEnum.HELP,
                OptionEnum.USAGE,
                OptionEnum.VERBOSE,
                OptionEnum.LOGGING,
                OptionEnum.DEBUG,
                OptionEnum.D
        };

        // Every later option and argument lookup in main reads from this Tool instance, which is
        // given argv and the options in opts.
        Tool tool = new Tool("jprt_continue", "Continues a job that was suspended.",
                "Used after a job has been submitted and has been suspended for whatever\n" +
                        "reasons.\n", opts, "jobID", argv, false, false);

        tool.stdout("JPRT Version: " + Version.getCurrent() + "\n");

        // Simple options
        boolean dryrun = tool.getOptionBooleanValue(OptionEnum.DRYRUN, false);

        // Process all trailing args
        List<String> jobIDs = tool.getTrailingArgs();

        // Exactly one job ID is accepted: zero IDs and two or more IDs are both reported as usage
        // errors.
        if (jobIDs == null || jobIDs.size() == 0) {
            tool.usageError("You must provide a jobID to continue.");
        } else if (jobIDs.size() > 1) {
            tool.usageError("Only one jobID can be continued at a time.");
        }

        for (String jobID : jobIDs) {
            if (!dryrun) {
                // The text ID is parsed into a JobID; a false result from continueJob is reported
                // through exit with a failure message.
                if (tool.continueJob(JobID.fromString(jobID))) {
                    tool.stdout("Job " + jobID + " was continued successfully.");
                } else {
                    tool.exit("Attempt to continue job " + jobID + " failed.");
                }
            } else {
                // With dry-run set nothing is sent; the ID is only echoed.
                tool.stdout("DryRun: Would have tried to continue this job: " + jobID);
            }
        }

        tool.exit();
    }
}
