/*
 * Prints status reports for jobs named by ID, for job xml files given with -file, or for the whole
 * system when neither is given. Job IDs are reported first, then files. The systemStatus flag
 * starts true and is cleared by either kind of input, so the system report appears only when both
 * are absent. With exactly one job ID and no files, the job report's return code is passed to exit
 * in place of the normal exit.
 */
package JPRT.tools;

import JPRT.Version;
import JPRT.shared.transported.JobID;
import JPRT.tools.shared.OptionEnum;
import JPRT.tools.shared.Tool;

import java.util.List;

/** 'jprt' interpreter command (show system or job status) */
public class Status {

    /** Processes command line args and runs the command. */
    public static void main(String[] argv) {

        // Create a local arg processor that has a tools specific help and usage
        OptionEnum[] opts = {
                OptionEnum.FILE,
                OptionEnum.HELP,
                OptionEnum.USAGE,
                OptionEnum.VERBOSE,
                OptionEnum.LOGGING,
                OptionEnum.DEBUG,
                OptionEnum.D
        };

        Tool tool = new Tool("jprt_status", "Get the current status on the system, a particular job, " +
                "or from an xml file.",
                "Used to get detailed information about the status of jobs in the system\n" +
                        "that have completed (via the xml file) or are still running.\n" +
                        "Can be used to see if the system is accepting new work,\n" +
                        "how many machines are currently available, what each machine is doing,\n" +
                        "and the state of every job currently submitted and in the job queue.\n" +
                        "It will also tell you job specifics on build and test targets,\n" +
                        "including if it will do a source tree SYNC before building, or an\n" +
                        "INTEGRATE after success, or it's being FORCE'd to ignore test failures.\n" +
                        "If given a single job id, the process will return an exit code of:\n" +
                        "   0 - Job completed successfully\n" +
                        "   1 - Job experienced a failure\n" +
                        "   2 - Job is still running with no failures so far\n" +
                        "   9 - Unknown status\n",
                opts, "{jobIDs}", argv, false, false);

        tool.stdout("JPRT Version: " + Version.getCurrent() + "\n");

        // Simple options
        List<String> fileNames = tool.getOptionValues(OptionEnum.FILE);
        List<String> extras = tool.getTrailingArgs();

        boolean verbose = tool.getOptionBooleanValue(OptionEnum.VERBOSE, false);

        boolean systemStatus = true;

        if (extras != null && extras.size() > 0) {
            systemStatus = false;

            // rc keeps only the code from the last job reported; earlier codes are overwritten,
            // which is why it becomes the exit code only when one ID was given.
            int rc = 0;
            for (String jobString : extras) {
                JobID jobId = JobID.fromString(jobString);
                StringBuilder report = new StringBuilder();
                // The report text is written into the builder; an empty builder means there is
                // nothing to print, so no blank output is produced.
                rc = tool.jobStatusReport(jobId, verbose, report);
                if (report.length() > 0) {
                  tool.stdout(report.toString());
                }
            }

            // A single job id and no files: the job status becomes the exit code
            if ((fileNames == null || fileNames.size() == 0) && extras.size() == 1) {
                tool.exit(rc);
            }
        }

        if (fileNames != null && fileNames.size() > 0) {
            systemStatus = false;

            for (String fileName : fileNames) {
                // A null report for a file is skipped without output, and the loop moves on to the
                // next file.
                String report = tool.jobStatusReport(fileName, verbose);
                if (report != null) tool.stdout(report);
            }
        }

        if (systemStatus) {
            // The same verbose flag controls all three report kinds.
            String report = tool.systemStatusReport(verbose);
            if (report != null) tool.stdout(report);
        }

        tool.exit();
    }
}
