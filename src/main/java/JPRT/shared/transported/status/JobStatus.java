package JPRT.shared.transported.status;

import JPRT.shared.Email;
import JPRT.shared.Globals;
import JPRT.shared.ID;
import JPRT.shared.JobLayout;
import JPRT.shared.JobReporter;
import JPRT.shared.MiscUtils;
import JPRT.shared.StateEnum;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.SourceFiles;
import JPRT.shared.transported.StateID;
import JPRT.shared.transported.TimeStampID;
import JPRT.shared.transported.UserID;
import JPRT.xml.XmlDocument;
import JPRT.xml.XmlHooks;
import JPRT.xmltransport.AutoBoxer;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The JobStatus class provides information about a job that has been
 * submitted to the JPRT system.  Each {@code JobStatus} also maintains
 * a list of every {@link BuildTargetStatus} and {@link TestTargetStatus}
 * associated with the job.
 *
 * @see BuildTargetStatus
 * @see TestTargetStatus
 */

public class JobStatus extends ID implements Transportable {

    private static final String transportVer = "1.0";
    @transport
    private String transportVersion = transportVer;

    @transport private final String commandString;
    @transport private final JobID jobID;
    @transport private StateID state;
    @transport private final SourceFiles sourceFiles;
    @transport private TimeStampID submitTime;
    @transport private TimeStampID startTime;
    @transport private TimeStampID finishTime;
    @transport private final UserID userId;
    @transport private final String userComment;
    @transport private final boolean quickAbort;
    @transport private final boolean strictPlatform;
    @transport private String killingUser;
    @transport private String killComment;
    @transport private final List<BuildTargetStatus> buildTargetStatusList;
    @transport private final List<TestTargetStatus> testTargetStatusList;
    @transport private boolean integrated;
    @transport private final String crList;
    @transport private final boolean precious;
    @transport private final boolean urgent;

    /**
     * The check is a Java assert, so it only runs with assertions enabled. Without them a version
     * mismatch passes silently.
     */
    public void initialize() {
        assert transportVer.equals(transportVersion) :
            "Transport fields have changed";
    }

    /**
     * Defaults in argument order are a null command string, null source files, an empty user
     * comment and a null CR list. The flags are strictPlatform true, quickAbort false, precious
     * true and urgent false. All three times are TimeStampID(0), and the two lists are new empty
     * mutable lists. Because precious is true, getSourceFlags on a default object returns
     * "PRECIOUS ".
     */
    public JobStatus() {
        this(null, new JobID(), new StateID(),
                null, new TimeStampID(0),
                new TimeStampID(0),
                new TimeStampID(0), new UserID(),
                "", null, true, false, true, false,
                 new ArrayList(),  new ArrayList());
    }

    /**
     * Watch the argument order: crList sits between userComment and the flags, and strictPlatform
     * comes before quickAbort. The two lists are stored as given, not copied, so the caller and
     * this object share them.
     */
    public JobStatus(String commandString, JobID jobID,
        StateID state, SourceFiles sourceFiles,
        TimeStampID submitTime, TimeStampID startTime,
        TimeStampID finishTime, UserID userId,
        String userComment, String crList,
        boolean strictPlatform, boolean quickAbort, boolean precious, boolean urgent,
        List<BuildTargetStatus> buildTargetStatusList,
        List<TestTargetStatus> testTargetStatusList) {

        this.commandString = commandString;
        this.jobID = jobID;
        this.state = state;
        this.sourceFiles = sourceFiles;
        this.submitTime = submitTime;
        this.startTime = startTime;
        this.finishTime = finishTime;
        this.userId = userId;
        this.userComment = userComment;
        this.crList = crList;
        // Kill details and integrated never come from arguments. Every new object, including
        // copies and rerun copies, starts with "unknownUser", no kill comment and integrated
        // false.
        this.killingUser = "unknownUser";
        this.killComment = null;
        this.strictPlatform = strictPlatform;
        this.quickAbort = quickAbort;
        this.precious = precious;
        this.urgent = urgent;
        this.buildTargetStatusList = buildTargetStatusList;
        this.testTargetStatusList = testTargetStatusList;
        integrated = false;
    }

    /**
     * The toUniqueString method creates and returns a string that
     * uniquely identifies this {@code JobStatus}.  The string is the
     * job ID of the job represented by this {@code JobStatus}.
     *
     * @return A unique {@link String} representation of this {@code JobStatus}.
     */

    public String toUniqueString() {
        // This is only the job ID, so two objects for the same job, such as an object and its
        // copy, give the same unique string.
        return jobID.toString();
    }

    /**
     * The copy method creates and returns a copy of this {@code JobStatus}
     * with new target lists holding the same target status objects.  The
     * CR list is not carried over.
     *
     * @return A copy of this {@code JobStatus}.
     */

    public JobStatus copy() {
        // The copy gets new lists holding the same elements. Adding or removing targets on the
        // copy leaves this object's lists alone. The target objects themselves are shared, so a
        // state change on a target shows in both.
        List<BuildTargetStatus> bstatus = new ArrayList<BuildTargetStatus>();
        List<TestTargetStatus> tstatus  = new ArrayList<TestTargetStatus>();
        bstatus.addAll(buildTargetStatusList);
        tstatus.addAll(testTargetStatusList);
        // State, times, user and source files are the same references as in this object. crList is
        // dropped and integrated restarts as false.
        JobStatus jobStatus = new JobStatus(commandString, jobID, state,
                sourceFiles, submitTime, startTime, finishTime, userId,
                userComment, null, strictPlatform, quickAbort, precious, urgent,
                bstatus, tstatus);
        // Kill details are not constructor arguments, so they are copied after construction.
        jobStatus.killingUser = killingUser;
        jobStatus.killComment = killComment;
        return jobStatus;
    }

    /**
     * The getRerunCopy method creates and returns a copy of this {@code
     * JobStatus} that can be re-run.  Build and test targets whose state
     * is not {@code SUCCESS} are replaced by re-run copies; the others are
     * kept as they are.
     *
     * @return A copy of this {@code JobStatus} ready for re-running.
     */

    public JobStatus getRerunCopy() {
        // Targets already in SUCCESS are reused as the same objects, shared with this job, and all
        // others become rerun copies. For example, three build targets with one in SUCCESS give a
        // list of three: the original successful one and two new copies.
        List<BuildTargetStatus> newBuildTargets = new ArrayList<BuildTargetStatus>();
        for (BuildTargetStatus origTarget : buildTargetStatusList) {
            BuildTargetStatus newTarget = origTarget;
            if (!origTarget.getState().equals(StateEnum.SUCCESS)) {
                newTarget = origTarget.getRerunCopy();
            }
            newBuildTargets.add(newTarget);
        }

        List<TestTargetStatus> newTestTargets = new ArrayList<TestTargetStatus>();
        for (TestTargetStatus origTarget : testTargetStatusList) {
            TestTargetStatus newTarget = origTarget;
            if (!origTarget.getState().equals(StateEnum.SUCCESS)) {
                newTarget = origTarget.getRerunCopy();
            }
            newTestTargets.add(newTarget);
        }

        // The job itself restarts as NOT_STARTED. Submit and start times come from the no-argument
        // TimeStampID, as setStartTime uses, and the finish time is 0. Kill details, crList and
        // integrated fall back to the constructor defaults.
        return new JobStatus(commandString, jobID,
                new StateID(StateEnum.NOT_STARTED),
                sourceFiles,
                new TimeStampID(),
                new TimeStampID(),
                new TimeStampID(0),
                userId,
                getUserComment(false),
                null,
                strictPlatform,
                quickAbort,
                precious,
                urgent,
                newBuildTargets,
                newTestTargets);
    }

    /**
     * The getLabel method provides a brief description of this {@code JobStatus}:
     * the job ID followed by the state in parentheses.
     *
     * @return A {@link String} containing a brief description of this
     * {@code JobStatus}.
     */

    public String getLabel() {
        // The result looks like "<job ID> (<state>)". state must be non-null.
        return jobID.toString() + " (" + state.toString() + ")";
    }

    /**
     * The getSourceFlags method returns relevant features of the
     * {@code SourceFiles} object associated with this {@code JobStatus}.
     *
     * @return {@link String} of relevant features of the
     * {@code SourceFiles} object associated with this {@code JobStatus}
     */

    public String getSourceFlags() {
        // Source flags come first, then each requested marker with a trailing space. With no
        // source files and both precious and urgent set, the result is "PRECIOUS URGENT ".
        String str = "";
        if (sourceFiles != null) {
            str = sourceFiles.getFlags();
        }
        if (precious) {
            str += "PRECIOUS ";
        }
        if (urgent) {
            str += "URGENT ";
        }
        return str;
    }

    /**
     * The getUserComment method returns the comment that the user
     * supplied with the job.
     *
     * @param convertEOLs translates EOL characters using the information
     * in {@link Globals#getEolString()} when true
     *
     * @return The user's comment, with all EOL conversions
     * requested.
     */

    public String getUserComment(boolean convertEOLs) {
        String s;
        if (convertEOLs) {
            // String.replace swaps every occurrence of the EOL string, not just the first.
            // userComment must be non-null when convertEOLs is true; the no-argument constructor
            // supplies "".
            s = userComment.replace(Globals.getEolString(), "\n");
        } else {
            s = userComment;
        }
        return s;
    }

    /**
     * The getCommandString method provides access to a {@code String}
     * containing the text of the {@code jprt} command that was executed
     * to submit this {@code JobStatus}.
     *
     * @return A {@link String} containing the text of the
     * {@code jprt} command that was executed to submit this
     * {@code JobStatus}.
     */

    public String getCommandString() {
        return commandString;
    }

    /**
     * The getJobID method retrieves the job ID associated with this
     * {@code JobStatus}.
     *
     * @return The {@link JobID} associated with this {@code JobStatus}.
     */

    public JobID getJobID() {
        return jobID;
    }

    /**
     * The getState method retrieves the state of this {@code JobStatus}.
     *
     * @return The state of this job.
     */

    public StateID getState() {
        return state;
    }

    /**
     * The setState method changes the state of this {@code JobStatus} to
     * the specified state.
     *
     * @param state The new state to give this job.
     */

    public void setState(StateID state) {
        this.state = state;
    }

    /**
     * The getRootDirectory method retrieves the root directory
     * of the work area of this job for the currently running host
     * machine's platform.
     *
     * @return The {@link String} full path to the root directory
     * of the work area for the current host's platform.
     *
     * @see Globals#hostPlatform()
     */

    public String getRootDirectory() {
        // The path depends on the host this runs on, so the same job gives different directories
        // on different platforms.
        PlatformID platform = Globals.hostPlatform();
        return jobID.getRootDirectory(platform);
    }

    /**
     * The getSourceFiles method provides access to the source files
     * that the user would like built, tested and delivered.
     *
     * @return The {@link SourceFiles} to be built by this job.
     */

    public SourceFiles getSourceFiles() {
        return sourceFiles;
    }

    /**
     * The getSubmitTime method retrieves the time that this job was
     * submitted.
     *
     * @return The {@link TimeStampID} showing when this {@code JobStatus}
     * was submitted.
     */

    public TimeStampID getSubmitTime() {
        return submitTime;
    }

    /**
     * The getStartTime method retrieves the time that the execution
     * of this job was started.
     *
     * @return The {@link TimeStampID} showing when this {@code JobStatus}
     * was started.
     */

    public TimeStampID getStartTime() {
        return startTime;
    }

    /**
     * The getFinishTime method retrieves the time that this job finished
     * or was aborted.
     *
     * @return The {@link TimeStampID} showing when this {@code JobStatus}
     * was completed or aborted.
     */

    public TimeStampID getFinishTime() {
        return finishTime;
    }

    /**
     * The setStartTime method sets the start time of this job to now.
     *
     * @see TimeStampID
     */

    public void setStartTime() {
        startTime = new TimeStampID();
    }

    /**
     * The setFinishTime method sets the finish time of this job to now.
     *
     * @see TimeStampID
     */

    public void setFinishTime() {
        finishTime = new TimeStampID();
    }

    /**
     * The getUser method retrieves the user who submitted this job in the
     * form of a {@link UserID}.
     *
     * @return The user who submitted this job, specified as a
     * {@link UserID}.
     */

    public UserID getUser() {
        return userId;
    }

    /**
     * The getUserComment method retrieves the user comment supplied with
     * the job.
     *
     * @return The {@link String} comment of the user for this job.
     */

    public String getUserComment() {
        return userComment;
    }

    /**
     * The shouldSync method indicates whether the source files of this job
     * should be synced.
     *
     * @return {@code false} if there are no source files, otherwise what
     * the source files report.
     */

    public boolean shouldSync() {
        return sourceFiles == null ? false : sourceFiles.shouldSync();
    }

    /**
     * The shouldIntegrate method indicates whether the results of the job should
     * be integrated.
     *
     * @return {@code false} if there are no source files, otherwise what
     * the source files report.
     */

    public boolean shouldIntegrate() {
        return sourceFiles == null ? false : sourceFiles.shouldIntegrate();
    }

    /**
     * The strictPlatform method returns whether or not the strict platform
     * checking is in use for the job.
     *
     * @return {@code true} if strict platform checking was requested.
     */

    public boolean strictPlatform() {
        return strictPlatform;
    }

    /**
     * The quickAbort method returns whether or not the quick abort option is
     * in use for the job.
     *
     * @return True if quick abort was requested.
     */

    public boolean quickAbort() {
        return quickAbort;
    }

    /**
     * The getKillingUser method returns the name of the user that killed this
     * job, should that happen to be the case.
     *
     * @return The login name of the user that killed this job, or
     * {@code "unknownUser"} if none has been set.
     */

    public String getKillingUser() {
        return killingUser;
    }

    /**
     * The getKillComment method returns the comment that the user
     * who killed this job supplied as a reason for the kill.
     *
     * @return The comment supplied by the user who killed this job for
     * the reason why he was killing the job.
     */

    public String getKillComment() {
        return killComment;
    }

    /**
     * The getBuildTargetStatusList method retrieves the {@link BuildTargetStatus}
     * objects that are associated with this {@code JobStatus}.
     *
     * @return {@link List} containing the {@code BuildTargetStatus} objects
     * associated with this {@code JobStatus}.
     */

    public List<BuildTargetStatus> getBuildTargetStatusList() {
        return buildTargetStatusList;
    }

    /**
     * The getTestTargetStatusList method retrieves the {@link TestTargetStatus}
     * objects that are associated with this {@code JobStatus}.
     *
     * @return {@link List} containing the {@code TestTargetStatus} objects
     * associated with this {@code JobStatus}.
     */

    public List<TestTargetStatus> getTestTargetStatusList() {
        return testTargetStatusList;
    }
    /**
     * The setKillingUser method sets the login name of the user that
     * killed this job.
     *
     * @param killingUser the login name of the user who killed this job
     */

    public void setKillingUser(String killingUser) {
        this.killingUser = killingUser;
    }

    /**
     * The setKillComment method sets the comment supplied by the user who
     * killed this job.
     *
     * @param killComment the comment supplied by the user when killing this job
     */

    public void setKillComment(String killComment) {
        this.killComment = killComment;
    }

    /**
     * The jobUrl method converts a filename or path associated with
     * this job into a URL.  The {@code filename} must either be
     * derived from the {@link #getRootDirectory()} directory, or it
     * must share the same root as the {@code getRootDirectory()}
     * once both are made unique.
     *
     * @param filename The filename or path to a file that is
     * subordinate to the root directory of the job.
     *
     * @return A string containing a URL in the archive for the path in
     * {@code filename}.
     */

    public String jobUrl(String filename) {
        // Globals.getArchiveUrl() is joined to the job directory's basename with no separator, so
        // it must end with its own. A null or empty filename yields the URL of the job directory
        // itself.
        String jobDir = getRootDirectory();
        String str = Globals.getArchiveUrl()
            + MiscUtils.getBasename(jobDir);
        if (filename != null && filename.length() > 0) {

            // If the path can be found directly in the jobDir --> use that path
            if (filename.startsWith(jobDir)) {
                filename = filename.substring(jobDir.length());
            }
            else {
                //uniqueify the path, and try to find the path in the jobDir again
                String jobDir2 = MiscUtils.uniquePath(jobDir);
                // If the prefix test still fails after both paths pass through
                // MiscUtils.uniquePath, filename keeps its original value, not the uniquePath
                // form.
                String filename2 = MiscUtils.uniquePath(filename);
                if (filename2.startsWith(jobDir2)) {
                    filename = filename2.substring(jobDir2.length());
                }
            }
            // Whatever remains of filename after removing the job directory prefix is appended
            // after a slash. When neither prefix test matches, the whole filename is appended
            // unchanged.
            str = str + "/" + filename;
        }
        return str;
    }

    /**
     * The fromXml method reconstitutes a {@code JobStatus} object from an XML
     * dump of its contents, created by {@link #write}.
     *
     * @param file the {@link File} to be read
     *
     * @return The recreated {@code JobStatus} object, or null if the file cannot be read or parsed.
     */

    public static JobStatus fromXml(File file) {
        // This is the reverse of write: the file's root element must be a boxed JobStatus.
        XmlDocument document = XmlHooks.newXmlDocument(file);
        return document == null ? null : AutoBoxer.unbox(document.getRootElement(), JobStatus.class);
    }

    /**
     * The emailJobResults method emails a build and/or test report of this job
     * to the user who initiated it.
     *
     * @param buildLog path of the file handed to the email
     */

    public void emailJobResults(String buildLog) {

        // These locals shadow the fields of the same name. A missing kill comment is replaced by
        // "Unknown reasons" only in the message; the field stays null.
        StateID state = getState();
        String subject =
            "notification - " + state.toString() +
            ", job " + getJobID().toString();

        String reason = "";
        String killComment  = getKillComment();
        if (killComment == null) {
            killComment = "Unknown reasons";
        }

        // Only FAILED, KILLED and CONFLICT add a reason. For any other state, reason stays empty
        // and the println below emits a blank line.
        switch (state.id()) {
            case FAILED:
                reason += "Failure reason: " + killComment;
                break;
            case KILLED:
                reason += "Killed by user " + getKillingUser() +
                    ": \"" + killComment + "\"\n";
                break;
            case CONFLICT:
                reason += "Job has unresolved conflicts.\n (ShouldNotReachHere).\n";
                break;
            default:
                break;
        }

        // The address comes from the submitting user and the sender from Globals.getMailNotify().
        // buildLog is passed through to Email unchanged.
        Email e = new Email(getUser().getEmail(), Globals.getMailNotify(),
                            buildLog);
        e.setSubject(subject);
        e.println(reason);
        JobReporter jobReporter = new JobReporter(this);
        e.println(jobReporter.jobReport(true));
        // Send failures are only logged as warnings, so callers cannot tell whether the mail went
        // out. close runs in either case.
        try {
            e.send();
        } catch (IOException ex) {
            Globals.warning(ex, "IOException sending results email for job " +
                            getJobID());
        } catch (InterruptedException ex) {
            Globals.warning(ex,
                            "InterruptedException sending results email for job " +
                            getJobID());
        } finally {
            e.close();
        }
    }

    /**
     * The emailConflictsWarning method sends an email to a user informing him
     * that there is a conflict with the parent source tree, attaching the
     * conflict log of the job.
     */

    public void emailConflictsWarning() {
        // The conflict log path comes from the job's layout, not from sourceFiles.
        JobLayout layout = new JobLayout(getJobID());
        File logFile     = new File(layout.conflictLog());

        Email e = new Email(getUser().getEmail(), Globals.getMailNotify());
        e.setSubject("warning - conflicts, " + getJobID());
        // This requires non-null sourceFiles, unlike getSourceFlags, shouldSync and
        // shouldIntegrate, which tolerate null.
        e.println(getSourceFiles().jobSource(this));
        e.print("Warning - There are files in ");
        e.println("conflict with the parent source tree");
        e.print("or with other source trees in the queue.  ");
        e.println("You may be required to resolve the");
        e.print("conflicts when your job reaches ");
        e.println("the head of the queue; if so, you will");
        e.println("be notified by email.");
        e.println();
        e.setInputFile(logFile);
        try {
            e.send();
        } catch (IOException ex) {
            Globals.warning(ex,
                            "IOException sending conflict warning email for job " +
                            getJobID());
        } catch (InterruptedException ex) {
            Globals.warning(ex,
                            "InterruptedException sending conflict warning email for job " +
                            getJobID());
        } finally {
            e.close();
        }
    }

    /**
     * The emailConflicts method sends an email to the user who submitted this
     * {@code JobStatus} if a sync with the parent source tree causes a conflict.
     *
     * @param resolveDeadline the {@link Calendar} containing the calculated
     * deadline for resolving a conflict
     * @param minutes the integer number of minutes before the jprt_continue
     * deadline
     */

    public void emailConflicts(Calendar resolveDeadline, int minutes) {
        // This shadows the field with the same value.
        JobID jobID     = getJobID();
        Email  e = new Email(getUser().getEmail(), Globals.getMailNotify());

        e.setSubject("notification - conflicts, " + jobID.toString());
        e.print("A sync with the parent source tree ");
        e.println("resulted in a conflict.");
        e.print("Run the following commands to resolve the ");
        e.println("conflict and continue");
        e.println("building your source tree:");
        e.println();
        e.print("1) resolve -w ");
        e.println(getSourceFiles().jobSource(this));
        e.println();
        e.print("2) jprt_continue ");
        e.println(jobID);
        e.println();
        e.print("The above steps must be completed by ");
        // The deadline and the minute count are printed as given, and nothing here checks that
        // they agree. The caller must derive both from the same moment.
        e.println(resolveDeadline.getTime());
        e.print("(" + minutes);
        e.print(" minutes from the time this message was ");
        e.println("sent), or your");
        e.println("job will be removed from the queue.");
        e.println("------------------------------------------" +
                "------------------------------");
        // This attaches the conflict file named by the source files, which again requires non-null
        // sourceFiles.
        e.setInputFile(new File(getSourceFiles().conflictFile(this)));

        try {
            e.send();
        } catch (IOException ex) {
            Globals.warning(ex,
                            "IOException sending conflict notification email for job " +
                            jobID);
        } catch (InterruptedException ex) {
            Globals.warning(ex,
                            "InterruptedException sending conflict notification email for job " +
                            jobID);
        } finally {
            e.close();
        }
    }

    /**
     * The emailLockedIntegration method sends an email to a user notifying
     * him that the parent source tree is locked and the lock has been idle
     * for the given time.
     *
     * @param idleTime time in seconds the integration lock has remained idle
     */

    public void emailLockedIntegration(long idleTime) {
        // Integer division truncates: 7199 seconds report 1 hour, and anything under 3600 reports
        // 0 hours.
        long hours = idleTime / 3600;
        String subject =
            "notification - stuck job, " + getJobID().toString();
        // This reads the field directly, so sourceFiles must be non-null.
        String parent = sourceFiles.getPrimaryParentPath();

        Email e = new Email(getUser().getEmail(), Globals.getMailNotify());

        e.setSubject(subject);

        e.print("Job " + getJobID() +
                " is waiting for parent source tree ");
        e.print(parent + " to become available, but it is ");
        e.print("locked and the lock has been idle for " +
                hours + " hours. ");
        e.print("Please contact the administrator (" +
                Globals.getMailAdmin() + ") for help in resolving this ");
        e.println("issue.");

        try {
            e.send();
        } catch (IOException ex) {
            Globals.warning(ex,
                            "IOException sending stuck job email for job " +
                            getJobID());
        } catch (InterruptedException ex) {
            Globals.warning(ex,
                            "InterruptedException sending stuck job email for job " +
                            getJobID());
        } finally {
            e.close();
        }
    }

    /**
     * The emailNoParentWarning method sends an email to a user notifying him
     * that the build cannot access it's parent source tree.
     */
    public void emailNoParentWarning() {
        String subject =
                "notification - no parent for job, " + getJobID().toString();

        Email e = new Email(getUser().getEmail(), Globals.getMailNotify());

        e.setSubject(subject);

        e.print("Job " + getJobID() +
                " cannot access it's parent source tree.");
        e.print("Please contact the administrator (" +
                Globals.getMailAdmin() + ") for help in resolving this issue.");

        try {
            e.send();
        } catch (IOException ex) {
            Globals.warning(ex,
                            "IOException sending parent warning email for job " +
                            getJobID());
        } catch (InterruptedException ex) {
            Globals.warning(ex,
                            "InterruptedException sending parent warning email for job " +
                            getJobID());
        } finally {
            e.close();
        }
    }

    /**
     * The failed method updates this {@code JobStatus} to a {@code FAILED}
     * state and writes it to the job's start status file.
     *
     * @see #setState
     */
    public void failed() {
        // The state is set before writing so that the start status file records FAILED.
        setState(new StateID(StateEnum.FAILED));
        write(new JobLayout(jobID).startStatusFile());
    }

    /**
     * The write method creates an XML dump of this {@code JobStatus}
     * object in the given file, replacing any existing file.
     *
     * @param fileName the name of the output XML file
     *
     * @see #fromXml fromXml
     */

    public synchronized void write(String fileName) {
        // The method is synchronized, so concurrent writes from one object do not interleave in
        // the file.
        BufferedWriter buf = null;
        try {
            File logFile = new File(fileName);
            // delete the file if it already exists
            if (logFile.exists()) {
                // The result of delete is ignored. If the old file remains, createNewFile returns
                // false and only a warning is logged, leaving the old contents in place.
                logFile.delete();
            }
            if (logFile.createNewFile()) {
                // The file was just created empty, so opening in append mode writes the XML as its
                // whole content.
                buf  = new BufferedWriter(new FileWriter(logFile, true));
                String xml = AutoBoxer.box(this).toString(true);
                buf.write(xml, 0, xml.length());
                buf.flush();
                buf.close();
            } else {
                Globals.warning("Could not create xml file: " + fileName);
            }
        } catch (IOException e) {
            // I/O failures are logged, not thrown, so callers get no signal that the file is
            // missing or incomplete.
            Globals.warning(e, "IOException writing xml for job: " +
                            getJobID());
        } finally {
            try {
                if (buf != null) {
                    buf.close();
                }
            } catch (IOException e) {
                Globals.warning(e, "IOException closing xml file: " +
                                fileName);
            }
        }
    }

    /**
     * The setIntegrated method expresses whether this job has been integrated
     * into its containing gate.
     *
     * @param integrated when true, marks job has been integrated
     */
    public void setIntegrated (boolean integrated) {
       this.integrated = integrated;
    }

    /**
     * The getIntegrated method returns the status of the flag marking whether
     * this job has been integrated with its containing gate.
     *
     * @return whether this job is remarked integrated
     */
    public boolean getIntegrated () {
       return integrated;
    }

    /**
     * The getCrList method returns the CR list associated with this job
     *
     * @return CR list
     */
    public String getCrList (){
       return crList;
    }

    /**
     * The getPrecious method lets this job know if it gets the precious treatment
     *
     * @return True if should get precious treatment
     */
    public boolean getPrecious (){
       return precious;
    }

    /**
     * The getUrgent method lets this job know if it gets the urgent treatment
     *
     * @return True if should get urgent treatment
     */
    public boolean getUrgent (){
       return urgent;
    }
}
