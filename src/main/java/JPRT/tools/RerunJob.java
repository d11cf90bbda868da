/*
 * Reruns archived jobs named on the command line. The long help text is assembled at run time
 * because it embeds the archive root directory for this host's platform. After the Tool parses
 * argv, the trailing arguments are turned into JobIDs and passed to rerunJobs in one call.
 */
package JPRT.tools;

import JPRT.Version;
import JPRT.shared.Globals;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.tools.shared.OptionEnum;
import JPRT.tools.shared.Tool;

import java.util.List;

/** 'jprt' interpreter command (rerun an archived job) */
public class RerunJob {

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

        // The host platform is looked up only to name the archive root shown in the help text; it
        // plays no part in choosing which jobs are rerun.
        PlatformID platform = Globals.hostPlatform();

        StringBuilder sb = new StringBuilder();

        // Built before the Tool is created because the help string is a constructor argument, so
        // the archive path is computed even when only -help is asked for.
        sb.append(
            "Used to rerun a successful or unsuccessful previously submitted job.\n" +
            "This is used to rerun a job that has been killed or failed. Some common\n" +
            " +uses might be restarting in progress jobs after a prtd shutdown. If a job\n" +
            "was killed to allow another job to complete more quickly, you could restart\n" +
            "the killed job with this command. If you're wondering if a test failure is \n" +
            "repeatable, you can rerun the failed job with this.\n" +
            "Some caveats: This command only reruns the incomplete or failing parts of a \n" +
            "job. Builds and tests that have already completed will NOT be rerun. Any job\n" +
            "that has the SYNC flag will always resync with the parent source tree, even if \n" +
            "the builds are all complete. Note that this can cause real problems if you \n" +
            "rerun an integration job, as anything that is sync'd will only be built/tested\n" +
            "against the remaining targets. This command can only run jobs that are\n" +
            "in the archive area: " +
            Globals.getArchiveRootDirectory(platform, null) + "\n" +
            "The rerun command works by reading the xml state files inside the job directory.\n"
        );

        Tool tool = new Tool("jprt_rerun", "Rerun a completed job.",
            sb.toString(), opts, "{jobIds}", argv, false, false);

        tool.stdout("JPRT Version: " + Version.getCurrent() + "\n");

        // Process all trailing args
        List<String> extras = tool.getTrailingArgs();
        // Without any job ID nothing can be rerun, so an empty or null list is a usage error.
        if (extras == null || extras.size() <= 0) {
            tool.usageError("No jobs supplied");
        }

        // Every ID is parsed first and all are handed to rerunJobs together, then the Tool exits.
        List<JobID> jobs = JobID.fromStrings(extras);

        tool.rerunJobs(jobs);

        tool.exit();
    }
}
