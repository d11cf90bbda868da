/*
 * Wraps a command-line tool: it parses the tool's argument vector against a fixed set of option
 * kinds, applies the shared options (property definitions, help, usage, logging) during
 * construction, and then offers helpers that talk to the JPRT driver over a socket connection. The
 * constructor must run first, because every option getter reads the option values it parses, and
 * the exit paths read the usage-error reporting flag it sets. Driver helpers either take a
 * Connection from the caller or open one through getConnection. Each helper sends one command per
 * job or request and reads the command's reply to decide success. Archived job XML files serve as
 * the fallback source when the driver does not know a job.
 */
package JPRT.tools.shared;

import JPRT.shared.Globals;
import JPRT.shared.JobReporter;
import JPRT.shared.JprtException;
import JPRT.shared.MiscUtils;
import JPRT.shared.StateEnum;
import JPRT.shared.connection.Connection;
import JPRT.shared.message.command.ContinueJobCommand;
import JPRT.shared.message.command.GetJobTimeStampCommand;
import JPRT.shared.message.command.GetStatusCommand;
import JPRT.shared.message.command.IsAcceptingWorkCommand;
import JPRT.shared.message.command.KillJobCommand;
import JPRT.shared.message.command.PingCommand;
import JPRT.shared.message.command.SanityCheckCommand;
import JPRT.shared.message.command.SetAcceptingWorkCommand;
import JPRT.shared.message.command.SubmitJobCommand;
import JPRT.shared.message.reply.GetJobTimeStampReply;
import JPRT.shared.message.reply.GetStatusReply;
import JPRT.shared.message.reply.ReplyMessage;
import JPRT.shared.message.reply.SanityCheckReply;
import JPRT.shared.transport.SocketChannelTransport;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.TimeStampID;
import JPRT.shared.transported.status.AllClientStatus;
import JPRT.shared.transported.status.BuildTargetStatus;
import JPRT.shared.transported.status.JobStatus;
import JPRT.shared.transported.status.OverallStatus;
import JPRT.shared.transported.status.TestTargetStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Tool {

    private final String            toolName;
    /**
     * Option kinds this tool accepts; the option getters assert that the kind they are asked for
     * is listed here.
     */
    private final OptionEnum[]      optionSet;
    /**
     * Description of the trailing arguments; when non-null, parseOptions allows words after the
     * options.
     */
    private final String            trailing;
    /**
     * A copy of the raw arguments, kept so that trailing arguments can be re-derived later and so
     * that emailed usage errors can include the full command line.
     */
    private final String[]          argv;
    private final String            toolUsage;
    private final String            toolDesc;
    private final boolean           verbose;
    /**
     * Whether usage errors are also emailed; it is assigned last in the constructor, so an error
     * raised while parsing or handling options still sees false.
     */
    private final boolean           reportUsageErrors;

    /**
     * Replaced in the constructor by the parsed list; entries keep argument order, and repeated
     * options appear once per occurrence.
     */
    private List<OptionValue> optionValues = new ArrayList<OptionValue>();

    public Tool(final String toolName,
                   final String toolUsage,
                   final String toolDesc,
                   final OptionEnum[] opts,
                   final String trailing,
                   final String[] argv,
                   final boolean prefixOutputLines,
                   final boolean logging) {
        // Settings are initialized before anything else, because option handling writes properties
        // and may start logging through Globals.
        Globals.initializeSettings();
        this.toolName = toolName;
        this.optionSet = opts.clone();
        this.trailing = trailing;
        this.argv = argv.clone();
        this.toolUsage = toolUsage;
        this.toolDesc = toolDesc;
        // Options must be parsed before any getter call below, since every getter scans this list.
        this.optionValues =
            parseOptions(argv, opts, trailing != null);
        verbose = getOptionBooleanValue(OptionEnum.VERBOSE, false);

        commonOptionHandling();

        // An explicit logging option overrides the logging default the caller passes in.
        if (getOptionBooleanValue(OptionEnum.LOGGING, logging))
            Globals.startLogging(toolName, prefixOutputLines);

        reportUsageErrors = Globals.getReportUsageErrors(toolName);
    }

    /**
     * Applies options shared by every tool: each definition option sets a property, and help or
     * usage prints text and then calls exit.
     */
    private void commonOptionHandling() {
        final int POS_NAME = 0;
        final int POS_VALUE = 1;
        final int POS_COUNT = 2;

        List<String> list = getOptionValues(OptionEnum.D);
        if (list != null && list.size() > 0) {
            for (final String v : list) {
                // String.split drops trailing empty strings, so "name" and "name=" both yield one
                // word and set the property to "true", "a=b" sets a to b, and "a=b=c" yields three
                // words and is reported as a usage error.
                String[] words = v.split("=");
                if (words.length == POS_COUNT - 1) {
                    Globals.setProperty(words[POS_NAME], "true");
                } else if (words.length == POS_COUNT) {
                    Globals.setProperty(words[POS_NAME], words[POS_VALUE]);
                } else {
                    usageError("Bad input to " + OptionEnum.D + " option: " + v);
                }
            }
        }

        if (getOptionBooleanValue(OptionEnum.HELP, false)) {
            help();
            exit();
        }
        if (getOptionBooleanValue(OptionEnum.USAGE, false)) {
            usage();
            exit();
        }
    }

    /**
     * Linear scan used only by the getter assertions; a match does not stop the loop.
     */
    private boolean inOptionSet(final OptionEnum kind) {
        boolean inSet = false;
        for (OptionEnum k : optionSet) {
            if (k.equals(kind))
                inSet = true;
        }
        return inSet;
    }

    public String getOptionValue(final OptionEnum kind,
                                 final String defaultValue) {
        assert inOptionSet(kind) : "The option " + kind.toString() +
                                   " is not listed as an option to this tool";

        // The loop does not break, so the last occurrence wins: for "-x a -x b" the value is "b".
        // When the option is absent, the default is returned.
        String value = null;
        for (OptionValue option : optionValues) {
            if (option.getKind().equals(kind)) {
                value = option.getValue();
            }
        }
        if (value == null)
            value = defaultValue;
        return value;
    }

    /**
     * Unlike getOptionValue, every occurrence contributes: each value is split into items by
     * MiscUtils.toList, and all items are appended in argument order. With no occurrence the list
     * is empty, not null.
     */
    public List<String> getOptionValues(final OptionEnum kind) {
        assert inOptionSet(kind) : "The option " + kind.toString() +
                                   " is not listed as an option to this tool";
        List<String> list = new ArrayList<String>();

        for (OptionValue option : optionValues) {
            if (option.getKind().equals(kind)) {
                List<String> items = MiscUtils.toList(option.getValue());
                list.addAll(items);
            }
        }
        return list;
    }


    public int getOptionIntValue(final OptionEnum kind,
                                 final int defaultValue) {
        final String value = getOptionValue(kind, null);
        int result;
        if (value == null)
            result = defaultValue;
        else
            result = Integer.valueOf(value);
        return result;
    }


    public boolean getOptionBooleanValue(final OptionEnum kind,
                                         final boolean defaultValue) {
        final String value = getOptionValue(kind, null);
        boolean result;
        if (value == null)
            result = defaultValue;
        else
            result = Boolean.valueOf(value);
        return result;
    }


    /**
     * Re-scans the saved arguments on each call; the result is null when no word falls outside the
     * options.
     */
    public List<String> getTrailingArgs() {
        return parseForTrailingArgs(argv, optionSet);
    }

    /**
     * Returns an empty string when there are no trailing arguments; otherwise the words are joined
     * into one command string by MiscUtils.
     */
    public String getTrailingArgString() {
        List<String> list = getTrailingArgs();
        String str = "";
        if (list != null && list.size() > 0) {
            str = MiscUtils.cmdString(MiscUtils.toArray(list));
        }
        return str;
    }

    private void usage() {
        final String str =
             OptionEnum.getToolUsageString(
                                    toolName, toolUsage, optionSet, trailing);
        stdout(str);
    }

    private void help() {
        final String str = OptionEnum.getToolHelpString(
                                     toolName, toolUsage,
                                     toolDesc, optionSet, trailing);
        stdout(str);
    }

    /**
     * Builds a message that names the tool, points to its -help option and gives the admin mail
     * address, then hands it to exit(String).
     */
    public void usageError(final String message)
    {
        exit(new StringBuilder()
            .append(toolName)
            .append(": Usage Error: ").append(message).append("\n")
            .append("Use '").append(toolName).append(" -help'")
            .append(" for documentation on the tool and options.\n")
            .append("For suspected system problems, send mail to ")
            .append(Globals.getMailAdmin())
            .toString()
        );
    }

    public void exit() {
        Globals.exit();
    }

    public void exit(int rc) {
        Globals.exit(rc);
    }

    /**
     * Prints the message, emails it together with the full argument vector when reporting is
     * enabled, and requests exit code 9.
     */
    public void exit(String message) {
        Globals.message(message);
        if (reportUsageErrors)
            Globals.emailUsageError(argv, message);
        Globals.exit(9);
    }

    public void stdout(String str) {
        Globals.message(str);
    }

    private void timing(String str) {
        Globals.timingMessage(str);
    }

    /**
     * Connects to the listener host and port taken from Globals and starts the connection. An
     * IOException is logged and leaves the connection null, which leads to the maintenance message
     * and exit. Callers still check for null.
     */
    public Connection getConnection() {
        String hostname = Globals.getListenerHost();
        int port = Globals.getListenerPort();
        Connection connection = null;
        try {
            SocketChannelTransport transport =
                                SocketChannelTransport.connectTo(hostname, port);
            connection = new Connection(transport);
            connection.start();
        } catch (IOException e) {
            connection = null;
            Globals.detail(e, "IOException thrown establishing connection");
        }
        if (connection == null)
            exit("Unable to connect to " + hostname + ":" + port + ".\n"
                 + "The JPRT " + Globals.getDomain() + " system must be"
                 + " down for maintenance,\n"
                 + "try again later or email " + Globals.getMailAdmin()
                 + " for more information.\n"
                 + "(Use NetAdmin to join the email alias "
                 + Globals.getMailAnnounce() + " for JPRT announcements)");
        return connection;
    }

    /**
     * Sends a status request with 180 as its second argument. Returns null when there is no reply
     * or the reply reports failure, and throws JprtException when a successful reply has the wrong
     * type.
     */
    public OverallStatus getOverallStatus(final Connection connection,
                                          final boolean verbose)
    {
        OverallStatus status = null;
        GetStatusCommand statusCommand = new GetStatusCommand();
        if (verbose) timing("Sending status request to driver.");
        connection.sendCommand(statusCommand, 180);
        ReplyMessage reply = statusCommand.getReply();
        if (verbose) timing("Obtained reply on status from driver.");
        if (reply != null && reply.completedSuccessfully()) {
            if (!(reply instanceof GetStatusReply))
                 throw new JprtException(
                               "ReplyMessage not instance of GetStatusReply");
            GetStatusReply statusReply = (GetStatusReply)reply;
            status = statusReply.getOverallStatus();
            if (verbose) timing("Created overall status structure");
        }
        return status;
    }


    /**
     * True only when the command was sent and its reply exists and completed successfully; a sent
     * command with a bad reply is logged and gives false.
     */
    public boolean submitJob(final Connection connection,
                             final JobStatus job)
    {
        boolean result = false;

        SubmitJobCommand command = new SubmitJobCommand(job);
        if (connection.sendCommand(command)) {
            if (command.getReply() == null
                || !command.getReply().completedSuccessfully()) {
                Globals.detail("Job submitted but reply wrong?");
            }
            else
                result = true;
        }
        return result;
    }

    /**
     * Opens its own connection and sends one kill command per id, with 300 as the send argument.
     * It prints "killed" or "FAILED" per job and continues after failures.
     */
    public void killJobs(final List<JobID> jobIDs,
                         final String user,
                         final String comment) {
        Connection connection = getConnection();
        if (connection == null)
            return;
        for (final JobID jobID : jobIDs) {
            final String str = "Attempting to kill "
                               + jobID.toString() + " - ";
            KillJobCommand command = new KillJobCommand(jobID, user, comment);
            connection.sendCommand(command, 300);
            if (command.getReply() == null ||
                !command.getReply().completedSuccessfully()) {
                stdout(str + "FAILED");
            } else {
                stdout(str + "killed");
            }
         }
    }

    /**
     * The result of sendCommand is not examined here; success is decided only by a present,
     * successful reply.
     */
    public boolean setAcceptingWork(final boolean accepting,
                                    final String comment) {
        boolean result = false;
        Connection connection = getConnection();
        if (connection != null) {
            SetAcceptingWorkCommand command =
                new SetAcceptingWorkCommand(accepting, comment);
            connection.sendCommand(command);
            if (command.getReply() != null &&
                command.getReply().completedSuccessfully()) {
                result = true;
            }
        }
        return result;
    }


    /**
     * Returns -1 unless a host is configured, the port is non-zero, the ping is sent and its reply
     * succeeds; otherwise it returns the ping's elapsed time. Unlike the other helpers, it closes
     * the connection it opened.
     */
    public long pingHostAndPort() {
        String hostname = Globals.getListenerHost();
        int port = Globals.getListenerPort();
        long replyTime = -1;

        if (hostname != null && port != 0) {
            Connection connection = getConnection();
            if (connection != null) {
                PingCommand ping = new PingCommand();
                if (connection.sendCommand(ping) &&
                    ping.getReply().completedSuccessfully())
                    replyTime = ping.getElapsedTime();
                connection.close();
            }
        }
        return replyTime;
    }

    public void rerunJobs(final List<JobID> jobIDs) {
        Connection connection = getConnection();
        if (connection == null)
            return;
        // Jobs without an archived XML file, or with one that cannot be read, are skipped with a
        // message, and the rest are still resubmitted.
        for (final JobID jobID : jobIDs) {
            File xml = jobID.getXmlFile();
            if (xml == null) {
                stdout("Could not find " +
                        jobID.toString() + " in archive area");
                continue;
            }
            JobStatus origJob = JobStatus.fromXml(xml);
            if (origJob == null) {
                stdout("Cannot get job status from " + xml);
                continue;
            }
            // The job is resubmitted as the rerun copy built from the archived status; its build
            // and test targets are listed before submission so the user sees what will run again.
            final JobStatus newJob = origJob.getRerunCopy();
            for (BuildTargetStatus target : newJob.getBuildTargetStatusList()) {
                stdout("Will rebuild " + target);
            }
            for (TestTargetStatus target : newJob.getTestTargetStatusList()) {
                stdout("Will rerun tests " + target);
            }
            if (submitJob(connection, newJob)) {
                stdout("Job " + newJob.getJobID() + " was resubmitted successfully");
            } else {
                stdout("Job " + newJob.getJobID() + " failed during resubmission.");
                stdout("Checking status...");
                // On failure, the driver's overall status is printed to help explain why the
                // driver rejected the job.
                OverallStatus status = getOverallStatus(connection, false);
                if (status == null) {
                    stdout("Unable to extract status information.");
                } else {
                    stdout(status.getStatusString(verbose));
                }
            }
        }
    }

    /**
     * True only when the continue command is sent and a successful reply comes back; a failed
     * connection gives false.
     */
    public boolean continueJob(final JobID jobID) {
        boolean result = false;
        Connection connection = getConnection();
        if (connection != null) {
            ContinueJobCommand command = new ContinueJobCommand(jobID);
            if (connection.sendCommand(command) &&
                command.getReply() != null &&
                command.getReply().completedSuccessfully()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Reads a job from the XML file at path and prints one line per requested field, in the order
     * the fields were given. Names match case-sensitively, "workspace" and "sourcetree" both give
     * the primary source path, and unknown names print nothing.
     */
    public void extractFieldsFromJob(final String path) {
        final List<String> fields = getOptionValues(OptionEnum.PRINT_FIELD);
        final JobStatus job = JobStatus.fromXml(new File(path));
        if (job == null)
            exit("Cannot get job status from " + path);

        for (String field : fields) {
            if ("user".equals(field))
                stdout(job.getUser().toString());
            if ("email".equals(field))
                stdout(job.getUser().getEmail());
            if ("workspace".equals(field) || "sourcetree".equals(field))
                stdout(job.getSourceFiles().getPrimaryPath());
            if ("parent".equals(field))
                stdout(job.getSourceFiles().getPrimaryParentPath());
            if ("comment".equals(field))
                stdout(job.getUserComment(true));
        }
    }

    /**
     * Writes a report for one job into str and returns a code: 9 by default, 2 when the driver's
     * queue holds the job, then 0 or 1 when the job found (queued or archived) is in the SUCCESS
     * or FAILED state. For example, a queued running job gives 2, an archived successful job gives
     * 0, and an archived job in any other state keeps 9.
     */
    public int jobStatusReport(final JobID jobID,
                               final boolean verbose,
                               final StringBuilder str)
    {
        int rc = 9;

        Connection connection = getConnection();
        if (connection != null) {
            String jobReport = null;
            JobStatus jobStatus = null;
            OverallStatus status = getOverallStatus(connection, false);
            // When status can't be read, exit is called; if that returns, the flow falls through
            // with jobReport null and the archive is consulted.
            if (status == null) {
                exit("Unable to extract Status information.");
            } else {
                AllClientStatus allStatus = status.getAllClientStatus();
                if (allStatus != null) {
                    jobStatus = allStatus.jobFromJobID(jobID);
                    // A queued job sets 2 before the state check, so a queued job that is neither
                    // SUCCESS nor FAILED reports 2.
                    if (jobStatus != null)
                        rc = 2;
                    jobReport = allStatus.jobReport(jobID, verbose);
                }
            }
            // A null report means the queue does not know the job, so the archived XML file is
            // tried next, and its job status takes part in the state check below.
            if (jobReport == null) {
                str.append("\nNo job matching the id \"")
                   .append(jobID.toString())
                   .append("\" is in the queue.\n\n");
                File file = jobID.getXmlFile();
                if (file != null && file.exists()) {
                    str.append(MiscUtils.banner("ARCHIVED"));
                    jobStatus = JobStatus.fromXml(file);
                    if (jobStatus == null) {
                        str.append("Cannot get job status from file: " + file + "\n");
                    } else {
                        JobReporter jobReporter = new JobReporter(jobStatus);
                        str.append(jobReporter.jobReport(verbose));
                    }
                } else {
                    str.append("\nNo job matching the id \"")
                       .append(jobID.toString())
                       .append("\" is in the archive.\n\n");
                }
            } else {
                str.append(jobReport);
            }
            if (jobStatus != null) {
                StateEnum state = jobStatus.getState().id();
                switch(state)
                {
                case SUCCESS:
                    rc = 0;
                    break;
                case FAILED:
                    rc = 1;
                    break;
                default:
                    break;
                }
            }
        }
        return rc;
    }

    /**
     * Offline variant: reports a job straight from an XML file without contacting the driver,
     * returning an error line when the file can't be parsed.
     */
    public String jobStatusReport(final String file,
                                  final boolean verbose)
    {
        String s;
        JobStatus jobStatus = JobStatus.fromXml(new File(file));
        if (jobStatus == null) {
            s = "Cannot get job status from file: " + file;
        } else {
            JobReporter jobReporter = new JobReporter(jobStatus);
            s = jobReporter.jobReport(verbose);
        }
        return s;
    }

    /**
     * Builds a system status text; a failed connection or missing status gives a one-line message
     * instead of an exception. Timing messages are emitted at each step when verbose is set.
     */
    public String systemStatusReport(final boolean verbose) {
        StringBuilder s = new StringBuilder();
        Connection connection = getConnection();
        if (connection == null) {
            s.append("No connection.\n");
        } else {
            if (verbose) timing("Obtained connection to driver");
            OverallStatus status = getOverallStatus(connection, verbose);
            if (status == null) {
                s.append("Unable to get System Status Information.\n");
            } else {
                if (verbose) timing("Constructing status string message");
                s.append(status.getStatusString(verbose));
                if (verbose) timing("Completed status string construction");
            }
        }

        return s.toString();
    }

    /**
     * Asks the driver to check a job before submission. A send failure calls exit and gives false;
     * otherwise any message from the driver is printed first, and either an unsuccessful reply or
     * a fatal indication makes the result false.
     */
    public boolean driverSanityCheck(final Connection connection,
                                     final JobStatus job) {
        boolean result = true;

        SanityCheckCommand command = new SanityCheckCommand(job);
        if (!connection.sendCommand(command)) {
            exit("Driver sanity check command could not be sent");
            result = false;
        } else {
            ReplyMessage reply = command.getReply();
            // A null reply also fails this instanceof test, so a missing reply throws rather than
            // returning false.
            if (!(reply instanceof SanityCheckReply))
                throw new JprtException(
                        "ReplyMessage is not instance of SanityCheckReply");
            SanityCheckReply sanityReply = (SanityCheckReply)reply;
            if (sanityReply.hasMessage())
                stdout(sanityReply.message());

            if (!sanityReply.completedSuccessfully()) {
                Globals.detail(
                        "Driver sanity check command reply was unsuccessful");
                result = false;
            }

            if (sanityReply.isFatal()) {
                Globals.detail(
                        "Driver sanity check got a fatal error indication");
                result = false;
            }
        }

        return result;
    }

    /**
     * Asks whether the driver accepts work for the "JAVA_PRODUCT" argument; false unless the send
     * succeeds and a successful reply returns.
     */
    public boolean isDriverAcceptingWork(final Connection connection) {
        boolean result = false;
        IsAcceptingWorkCommand command =
                              new IsAcceptingWorkCommand("JAVA_PRODUCT");
        if (connection.sendCommand(command) &&
            command.getReply() != null &&
            command.getReply().completedSuccessfully()) {
            result = true;
        }
        return result;
    }

    /**
     * Gets a time stamp from the driver and combines it with the user and workspace name into a
     * new job id. A missing stamp or a wrong reply type leads to exit or to a JprtException.
     */
    public JobID getNewJobID(final Connection connection,
                             final String user,
                             final String wsName)
    {
        TimeStampID timeStamp = null;

        GetJobTimeStampCommand command = new GetJobTimeStampCommand();
        if (connection.sendCommand(command)) {
            ReplyMessage reply = command.getReply();
            if (reply != null && reply.completedSuccessfully()) {
                if (!(reply instanceof GetJobTimeStampReply))
                    throw new JprtException(
                                "ReplyMessage not instance of GetJobTimeStampReply");
                timeStamp = ((GetJobTimeStampReply)reply).timeStamp();
            }
        }

        if (timeStamp == null)
            exit("Unable to get job time stamp from the driver");

        JobID jobID =
            new JobID(timeStamp, user,
                      wsName);
        Globals.detail("job id: " + jobID.toString());
        return jobID;
    }

    /* Parse options.  -<option> switches all mean something somewhere.
     * If the supplied option switch or it's arguments do not exactly
     * match those of a valid option, then a diagnostic is issued
     * and the program exits.
     */
    public List<OptionValue> parseOptions(final String[] args,
                                           final OptionEnum[] options,
                                           final boolean trailingOk) {
        // This local list shadows the field; the constructor stores the returned list.
        List<OptionValue> optionValues = new ArrayList<OptionValue>();
        if (args != null && args.length > 0) {
            final List<String> list = MiscUtils.toList(args);
            final Object[] rArgs = MiscUtils.toArray(list);
            final int len = rArgs.length;
            int wordCount = 0;
            // At each position the options are tried in order and the first with a positive word
            // count claims the words. The index then advances by that count, so if the switch at
            // position 1 reports a count of 2, the next switch is looked for at position 3.
            for (int i = 0; i < len; i += wordCount) {
                String str = (String)rArgs[i];
                wordCount = 0;
                for (OptionEnum option : options) {
                    wordCount = option.wordCount((String[])rArgs, i);
                    if (wordCount > 0) {
                        // A count reaching past the end means the switch's argument words are
                        // missing.
                        if (i + wordCount > rArgs.length)
                            usageError("Missing option argument for: " + str);
                        final String value = option.getValue((String[])rArgs, i);
                        optionValues.add(new OptionValue(option, value));
                        break;
                    }
                }
                // The first word no option claims ends parsing: a leading "-" is an unknown
                // option, other words are errors unless trailing arguments are allowed, and the
                // rest are left for parseForTrailingArgs.
                if (wordCount <= 0) {
                    if (str.startsWith("-"))
                        usageError("Unknown option seen: " + str);
                    if (!trailingOk)
                        usageError("Trailing arguments not allowed: " + str);
                    return optionValues;
                }
            }
        }
        return optionValues;
    }

    /* After option parsing, we may still have arguments left over.
     * Return null if there are none left over.  Otherwise return
     * what's there.
     */
    public List<String> parseForTrailingArgs(final String[] args,
                                             final OptionEnum[] options) {
        // Repeats the position walk of parseOptions without validation, so both methods agree on
        // where the options end.
        List<String> list = Arrays.asList(args);
        Object[] rArgs = list.toArray(new String[0]);
        int wordCount;
        int firstArg = -1;
        for (int i = 0; i < rArgs.length; i += wordCount) {
            wordCount = 0;
            for (OptionEnum option : options) {
                wordCount = option.wordCount((String[])rArgs, i);
                if (wordCount > 0) {
                    break;
                }
            }
            // The first unclaimed position marks the start of the trailing arguments.
            if (wordCount <= 0) {
                firstArg = i;
                break;
            }
        }
        List<String> trailingArgs = null;
        // firstArg stays -1 when every word was claimed or a word count ran past the end, so the
        // method returns null rather than an empty list.
        if (firstArg != -1 && firstArg < rArgs.length) {
            trailingArgs = new ArrayList<String>();
            for (int i = firstArg; i < rArgs.length; i++) {
                String str = (String) rArgs[i];
                trailingArgs.add(str);
            }
        }
        return trailingArgs;
    }

}
