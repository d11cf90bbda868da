package JPRT.tools;

import JPRT.Version;
import JPRT.shared.JobReporter;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.status.JobStatus;
import JPRT.tools.shared.OptionEnum;
import JPRT.tools.shared.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 'jprt' interpreter command (show statistics for a bunch of completed jobs) */
public class Stats {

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

        Tool tool = new Tool("jprt_stats", "Get statistics on a set of jobs.",
                "Used to get statistics on submitted jobs\n", opts,
                "{jobIds}", argv, false, false);

        tool.stdout("JPRT Version: " + Version.getCurrent() + "\n");

        // Process all trailing args
        List<String> extras = tool.getTrailingArgs();
        if (extras == null || extras.size() <= 0) {
            tool.usageError("No jobs supplied");
        }

        List<JobStatus> list = new ArrayList<JobStatus>();
        // Each job ID maps to its own xml state file. The files are read in command-line order.
        for (String jid : extras) {
            JobID jobID = JobID.fromString(jid);
            File file = jobID.getXmlFile();
            // A job with no xml file ends the run instead of being skipped.
            if (file == null) {
                tool.exit("Cannot find xml file for job " + jobID);
            }
            JobStatus job = JobStatus.fromXml(file);
            // When fromXml returns null, that job is dropped silently, so the statistics cover
            // only jobs that parsed.
            if (job != null) {
                list.add(job);
            }
        }

        tool.stdout(JobReporter.getStatsString(list));

        tool.exit();
    }
}
