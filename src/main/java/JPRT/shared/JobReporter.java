/*
 * Builds plain-text reports on JPRT jobs from a JobStatus. The full report holds the summary,
 * timings, user comments, one line per build and test target, and the tail of each failed or
 * timed-out target's log. There is also a compact detail report and per-platform statistics across
 * a list of jobs. JobLayout turns the job id into log, webrev, logs and bundle paths, and the
 * job's jobUrl turns those paths into links. Every method returns a string and prints nothing.
 */
package JPRT.shared;

import JPRT.Version;
import JPRT.shared.transported.BuildTargetID;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.TimeStampID;
import JPRT.shared.transported.status.BuildTargetStatus;
import JPRT.shared.transported.status.JobStatus;
import JPRT.shared.transported.status.TestTargetStatus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JobReporter - utility class for reporting on the status of a job.
 */
public class JobReporter {

    //
    // Formating choices
    //

    // Number of lines of tail of log file to show
    private static final int detailLines = Globals.getJobReportDetailLogLines();

    /**
     * Line labels for the detail and stats reports; BUILD_HEADER and TEST_HEADER also head the
     * build and test sections of the full report.
     */
    private static final String PARENT_HEADER = "Parent";
    private static final String FLAGS_HEADER = "Flags";
    private static final String BUILD_HEADER = "Build";
    private static final String TEST_HEADER = "Tests";

    /**
     * Left-justifies a label to six characters, so "Build" becomes "Build " and "Parent" stays as
     * is, giving "Build : ..." and "Parent: ..." in jobDetailReport.
     */
    private static final String headerFormat = "%-6s";

    // Tab string for builds and tests
    private static final String TAB = "    ";

    // The job being reported on (null when only the job id is known)
    private final JobStatus job;
    /**
     * Source of every path in the reports (build and test logs, webrev, logs and bundle
     * directories), derived from the job id.
     */
    private final JobLayout layout;

    public JobReporter(JobStatus job) {
        this.job = job;
        this.layout = new JobLayout(job.getJobID());
    }

    /**
     * Id-only reporter: job stays null, so jobTestReport is the method that does not dereference
     * it, and it then leaves out the log URL.
     */
    public JobReporter(JobID jobID) {
        this.job = null;
        this.layout = new JobLayout(jobID);
    }

    /**
     * jobReport - provide a one-stop-shopping report which combines
     *   results of job status, build results, and test results.
     */
    public String jobReport(boolean verbose) {
        // Sections in order: status and timings, user comments, builds with failed-build log
        // tails, then tests; verbose only adds NOTE lines to the test rows.
        StringBuilder report = new StringBuilder();

        report.append(this.jobStatusReport());
        report.append("\n");
        report.append("User Comments:\n");
        report.append(this.job.getUserComment(true));
        report.append("\n\n");
        report.append(this.jobAllBuildReport());
        report.append(this.jobAllTestReport(verbose));
        report.append("\n");

        return report.toString();
    }

    /**
     * jobTestReport - produce a report on just the test target.
     */
    public String jobTestReport(TestTargetStatus status) {
        String label = status.toString();
        String logPath = this.layout.testLog(status.getTestTargetID());
        // Without a JobStatus there is no URL, and logFileDetail prints just the path.
        String url = this.job == null ? null : this.job.jobUrl(logPath);
        return logFileDetail(label, logPath, url);
    }

    /**
     * getStatsString - produce a report on a list of jobs
     */
    public static String getStatsString(List<JobStatus> jobs) {
        // One map serves every job, so a platform's counts and times build up across the list.
        // Each job's section reprints every platform seen so far, including platforms from earlier
        // jobs.
        Map<PlatformID, PlatformRecord> platformRecords = new HashMap<>();

        StringBuilder str = new StringBuilder();
        for (JobStatus job : jobs) {
            JobReporter jobReporter = new JobReporter(job);
            str.append(jobReporter.getJobStatsString(platformRecords));
        }
        return str.toString();
    }

    /**
     * Every line of the status summary and report body goes through here, so changing the width 25
     * shifts them all together.
     */
    private String jobItemLine(String label,String value) {
        return MiscUtils.stringToWidth(25,label,1,false)+value+"\n";
    }
    /**
     * Identity block, also callable on its own: the job URL is jobUrl with an empty path, and the
     * Parent line appears only when the source files name a primary parent.
     */
    public String jobStatusSummary() {
        StringBuilder str;
        str =  new StringBuilder();
        str.append(this.jobItemLine("JPRT Job ID:",      this.job.getJobID().toString()));
        str.append(this.jobItemLine("JPRT_DOMAIN:",      Globals.getDomain()));
        str.append(this.jobItemLine("JPRT Version:",     Version.getCurrent()));
        str.append(this.jobItemLine("Job URL:",          this.job.jobUrl("")));
        str.append(this.jobItemLine("Job directory:",    this.job.getRootDirectory()));
        str.append(this.jobItemLine("Source Input:",     this.job.getSourceFiles().toString()));
        if (this.job.getSourceFiles().getPrimaryParentPath() != null)
            str.append(this.jobItemLine("Parent:",           this.job.getSourceFiles().getPrimaryParentPath()));
        str.append(this.jobItemLine("Submitter:",        this.job.getUser().toString()));
        return str.toString();
    }
    private String jobStatusReport() {
        // A finish time equal to TimeStampID(0) means the job has not finished yet.
        TimeStampID zeroTime    = new TimeStampID(0L);
        TimeStampID nowTimeStamp = new TimeStampID();
        TimeStampID endTimeStamp =
            this.job.getFinishTime().equals(zeroTime) ? nowTimeStamp : this.job.getFinishTime();

        String str = this.jobStatusSummary();

        str += jobItemLine("Job submitted at:",this.job.getSubmitTime().toWallClockString());
        // Queue time and run time are both measured up to the finish time, or up to now while the
        // job runs.
        str += jobItemLine("Total time in queue:",this.job.getSubmitTime().delta(endTimeStamp));
        str += jobItemLine("Job started at:",this.job.getStartTime().toWallClockString());
        // No finish line while the job runs; run time then counts up to now.
        if (!this.job.getFinishTime().equals(zeroTime))
            str += jobItemLine("Job finished at:",this.job.getFinishTime().toWallClockString());
        str += jobItemLine("Job run time:",this.job.getStartTime().delta(endTimeStamp));

        str += jobItemLine("Job state:",this.job.getState().toString());

        if (this.job.getKillComment() != null)
            str += jobItemLine("Job fail/kill comment:",job.getKillComment());

        str += jobItemLine("Job flags:",this.job.getSourceFlags());

        // Java test flags come from the first test target only; a job with no test targets, or
        // empty or null flags, gets no such line.
        List<TestTargetStatus> testTargets = this.job.getTestTargetStatusList();
        if (testTargets.size() > 0) {
            TestTargetStatus target = testTargets.get(0);
            String extraFlags = target.getExtraFlags();
            if (extraFlags != null && !extraFlags.equals(""))
                str += jobItemLine("Java test flags:",extraFlags);
        }

        str += jobItemLine("Command Line:",this.job.getCommandString());

        // Print webrev URL
        if (this.job.getState().id().equals(StateEnum.SUCCESS) &&
            (this.job.shouldIntegrate() || this.job.shouldSync())) {
                // Reached only for a SUCCESS job that integrates or syncs; other jobs get no
                // Webrev line.
                String webrevPath = this.layout.webrevDir();
                str += jobItemLine("Webrev:",this.job.jobUrl(webrevPath));
        }

        // Print logs URL
        String logsPath = this.layout.logsDir();
        str += jobItemLine("Logs:",this.job.jobUrl(logsPath));

        // Print bundle PATH
        String bundlesPath = this.layout.bundleDir();
        // Bundles are shown as a path, not through jobUrl like the logs above.
        str += jobItemLine("Bundles:",bundlesPath);

        return str;
    }
    /**
     * One row: TAB indent, then target, state and time passed to MiscUtils.stringToWidth with
     * widths 45, 11 and 7. A non-null extra adds a second line, "        NOTE: " plus the text,
     * indented eight spaces.
     */
    private String targetItemLine(String target, String state, String time, String extra) {
        String str;
        str = TAB;
        str += MiscUtils.stringToWidth(45,target,1, false);
        str += MiscUtils.stringToWidth(11,state,0, true);
        str += "(" + MiscUtils.stringToWidth(7,time,0, true) + " elapsed)" + "\n";
        if (extra != null)
            str += "        NOTE: " + extra + "\n";
        return str;
    }
    /**
     * Two passes: one row per target, then the log tail of each FAILED or TIMEDOUT target. The
     * heading's release, boot and import come from the first target only; with no targets there is
     * no heading, just the blank line.
     */
    private String jobAllBuildReport() {
        List<BuildTargetStatus> list = this.job.getBuildTargetStatusList();
        StringBuilder str = new StringBuilder();
        boolean heading = true;

        for (BuildTargetStatus status : list) {
            if (heading) {
                str.append(BUILD_HEADER);
                str.append(" (");
                str.append("Release: ");
                str.append(status.getProductRelease().toString());
                str.append(", ");
                str.append("Boot: ");
                str.append(status.getBootProduct().toString());
                str.append(", ");
                str.append("Import: ");
                str.append(status.getImportProduct().toString());
                str.append("):\n");

                heading = false;
            }

            // Get target string we generated to describe target.
            String target = status.toString();

            // Get state
            String state = status.getState().toString();

            // Get elapsed run time
            String time = status.getStartTime().delta(status.getFinishTime());

            // Get optional NOTE, normally not print
            String extra = null;
            // Unlike the test report, builds get this NOTE whatever verbose says, whenever the
            // assigned platform differs from the requested one.
            PlatformID usedPlatform = status.getAssignedPlatform();
            if ((usedPlatform != null) &&
                (!(status.getPlatform().equals(usedPlatform)))) {
                    extra = "Used " + usedPlatform.toString() + " for above target.";
            }

            str.append(this.targetItemLine(target,state,time,extra));
        }
        str.append("\n");

        for (BuildTargetStatus status : list) {
            if (status.getState().equals(StateEnum.FAILED) ||
                status.getState().equals(StateEnum.TIMEDOUT)) {
                    str.append(this.jobBuildReport(status));
                    str.append("\n");
            }
        }

        return str.toString();
    }
    /**
     * Build-log counterpart of jobTestReport; it always asks the job for the URL.
     */
    private String jobBuildReport(BuildTargetStatus status) {
        String label = status.toString();
        String logPath = this.layout.buildLog(status.getBuildTargetID());
        return logFileDetail(label, logPath, this.job.jobUrl(logPath));
    }
    /**
     * Mirrors jobAllBuildReport with a plain "Tests:" heading, and NOTE lines only when verbose.
     */
    private String jobAllTestReport(boolean verbose) {
        List<TestTargetStatus> list = this.job.getTestTargetStatusList();
        boolean             heading = true;
        StringBuilder             str = new StringBuilder();

        for (TestTargetStatus status : list) {
            if (heading) {
                str.append(TEST_HEADER);
                str.append(":\n");
                heading = false;
            }

            // Get target string we generated to describe target.
            String target = status.toString();

            // Get state
            String state = status.getState().toString();

            // Get elapsed run time
            String time = status.getStartTime().delta(status.getFinishTime());

            // Get optional NOTE, normally not print
            String extra = null;
            PlatformID usedPlatform = status.getAssignedPlatform();
            // Its up to verbose to say if we want to print extra notes
            if (verbose && usedPlatform != null && !status.getPlatform().equals(usedPlatform)) {
                    extra = "Used " + usedPlatform.toString() + " for above target.";
            }

            str.append(this.targetItemLine(target,state,time,extra));
        }
        str.append("\n");

        // Failed or timed-out tests go through the public jobTestReport, the same output callers
        // get for a single target.
        for (TestTargetStatus status : list) {
            if (status.getState().equals(StateEnum.FAILED) ||
                status.getState().equals(StateEnum.TIMEDOUT)) {
                    str.append(this.jobTestReport(status));
                    str.append("\n");
            }
        }

        return str.toString();
    }
    /**
     * Frames the detail between dashed lines. A missing log gives only "No log file available.";
     * otherwise the label, the path, the URL when non-null, a blank line and the last detailLines
     * lines from MiscUtils.lastLines.
     */
    private String logFileDetail(String label, String logPath, String url) {
        final String line = "----------------------------------------------------------------------";
        String str = line + "\n";

        File f = new File(logPath);
        if (!f.exists()) {
            str += "No log file available.\n" + line + "\n";
        } else {
            str += label + " (details from log file)" + "\n";
            if (logPath != null)
                str += logPath + "\n";
            if (url != null)
                str += url + "\n";
            str += "\n";
            str += MiscUtils.lastLines(logPath, detailLines) + "\n";
            str += line + "\n";
        }

        return str;
    }
    /**
     * Short per-job summary. Flags appear only when non-empty and Parent only when integrating;
     * verbose adds a line for strict platform requirements.
     */
    public String jobDetailReport(boolean verbose) {
        String str = TAB + this.job.getLabel() + "\n";

        String flags = this.job.getSourceFlags();
        if (flags != null && !flags.equals("")) {
            str += TAB + TAB + String.format(headerFormat,FLAGS_HEADER)+": "+flags+"\n";
        }

        if (this.job.shouldIntegrate()) {
            str += TAB + TAB + String.format(headerFormat,PARENT_HEADER)+": "+this.job.getSourceFiles().getPrimaryParentPath()+"\n";
        }

        str += this.getJobBuildString()+"\n";
        str += this.getJobTestString()+"\n";
        if (verbose) {
            if (this.job.strictPlatform())
                str += TAB + TAB + "Strict Platform Requirements" + "\n";
        }
        return str;
    }
    /**
     * Tallies each build target's state phase in a PhaseCounter and reports its summary;
     * getJobTestString does the same for tests.
     */
    private String getJobBuildString() {
        PhaseCounter pc = new PhaseCounter();

        for (BuildTargetStatus status : this.job.getBuildTargetStatusList()) {
            pc.add(status.getState().id().getPhase());
        }
        return TAB + TAB + String.format(headerFormat,BUILD_HEADER)+": "+pc.summary();
    }
    private String getJobTestString() {
        PhaseCounter pc = new PhaseCounter();

        for (TestTargetStatus status : this.job.getTestTargetStatusList()) {
            pc.add(status.getState().id().getPhase());
        }
        return TAB + TAB + String.format(headerFormat,TEST_HEADER)+": "+pc.summary();
    }
    /**
     * Like jobDetailReport but with unpadded labels ("Flags: ", not "Flags : "). It fills
     * platformRecords before printing, then prints per platform a header row with counts and
     * started, ended and elapsed rows for builds, tests and total.
     */
    private String getJobStatsString(Map<PlatformID, PlatformRecord> platformRecords) {
        String str = TAB + this.job.getLabel() + "\n";

        String flags = this.job.getSourceFlags();
        if (flags != null && !"".equals(flags)) {
            str += TAB + TAB + FLAGS_HEADER+": "+flags+"\n";
        }

        if (this.job.shouldIntegrate()) {
            str += TAB + TAB + PARENT_HEADER+": "+this.job.getSourceFiles().getPrimaryParentPath()+"\n";
        }

        // The build pass must run first: it creates each platform's record, and the test pass only
        // looks records up.
        str += this.getBuildStatString(platformRecords)+"\n";
        str += this.getTestStatString(platformRecords)+"\n";
        str += "\n";

        // Now we account by platform
        DecimalFormat df = new DecimalFormat("###");
        for (Map.Entry<PlatformID, PlatformRecord> entry : platformRecords.entrySet()) {
            PlatformID platform = entry.getKey();
            PlatformRecord rec = platformRecords.get(platform);
            String platformString = platform.toString();
            // The third argument shrinks as the name grows: a 5-character name gives 15, a
            // 12-character one gives 8.
            str += MiscUtils.stringToWidth(20,platformString,(20-(platformString.length())),true);
            // "###" prints whole counts without grouping, so three builds read "(builds: 3)".
            str += MiscUtils.stringToWidth(16,"(builds: "+df.format(rec.getNumBuilds())+")",2,true);
            str += MiscUtils.stringToWidth(16,"(tests: "+df.format(rec.getNumTests())+")",2,true);
            str += MiscUtils.stringToWidth(14,"(total)",0,true);
            str += "\n";

            str += MiscUtils.stringToWidth(20,"started:",2,true);
            str += MiscUtils.stringToWidth(16,rec.getBuildStart(),2,true);
            str += MiscUtils.stringToWidth(16,rec.getTestStart(),2,true);
            str += MiscUtils.stringToWidth(14,rec.getTotalStart(),0,true);
            str += "\n";

            str += MiscUtils.stringToWidth(20,"ended:",2,true);
            str += MiscUtils.stringToWidth(16,rec.getBuildFinish(),2,true);
            str += MiscUtils.stringToWidth(16,rec.getTestFinish(),2,true);
            str += MiscUtils.stringToWidth(14,rec.getTotalFinish(),0,true);
            str += "\n";

            str += MiscUtils.stringToWidth(20,"elapsed:",2,true);
            str += MiscUtils.stringToWidth(16,rec.getBuildElapsed(),2,true);
            str += MiscUtils.stringToWidth(16,rec.getTestElapsed(),2,true);
            str += MiscUtils.stringToWidth(14,rec.getTotalElapsed(),0,true);
            str += "\n";
            str += "\n";
        }
        return str;
    }
    /**
     * Creates a record the first time a platform appears among the build targets, then passes it
     * each target's start and finish times and adds one to its build count.
     */
    private String getBuildStatString(Map<PlatformID, PlatformRecord> platformRecords) {
        PhaseCounter pc = new PhaseCounter();

        for (BuildTargetStatus status : this.job.getBuildTargetStatusList()) {
            BuildTargetID target = status.getBuildTargetID();
            PlatformRecord rec = platformRecords.get(target.getPlatform());
            if (rec == null) {
                rec = new PlatformRecord();
                platformRecords.put(target.getPlatform(),rec);
            }
            rec.setBuildStart(status.getStartTime());
            rec.setBuildFinish(status.getFinishTime());
            rec.setNumBuilds(rec.getNumBuilds()+1);
            pc.add(status.getState().id().getPhase());
        }
        return TAB + TAB + "Build: "+pc.summary();
    }
    /**
     * Looks records up without creating them, so each test target's platform needs a record from
     * getBuildStatString, for this job or an earlier one in the list.
     */
    private String getTestStatString(Map<PlatformID, PlatformRecord> platformRecords) {
        PhaseCounter pc = new PhaseCounter();

        for (TestTargetStatus status : this.job.getTestTargetStatusList()) {
            PlatformRecord rec = platformRecords.get(status.getTestTargetID().getPlatform());
            rec.setTestStart(status.getStartTime());
            rec.setTestFinish(status.getFinishTime());
            rec.setNumTests(rec.getNumTests()+1);
            pc.add(status.getState().id().getPhase());
        }
        return TAB + TAB + "Tests: "+pc.summary();
    }
}
