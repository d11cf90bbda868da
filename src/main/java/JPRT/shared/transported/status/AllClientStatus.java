/*
 * Holds one snapshot of the system: whether it accepts new jobs, a status comment, and the lists
 * of clients and queued jobs, all carried by the XML transport. getStatusString builds the text
 * report. It writes a header from acceptingWork and statusComment, then, only when clients is
 * non-null, adds the client count, the clients grouped by platform and the job queue.
 * getClientsString collects and sorts the distinct platforms and calls getClientPlatformsString
 * once per platform, which filters and sorts that platform's clients. jobFromJobID finds a job by
 * ID, and jobReport passes that job to JobReporter for formatting.
 */
package JPRT.shared.transported.status;

import JPRT.shared.ID;
import JPRT.shared.JobReporter;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AllClientStatus extends ID implements Transportable {
    /**
     * Four-space indent: one level before each platform line, two before each client line in
     * verbose output.
     */
    private static final String TAB = "    ";

    /**
     * initialize compares this constant with the transported transportVersion, so an object
     * received with another version fails the assertion when assertions are enabled.
     */
    private static final String transportVer = "1.0";
    //-- @transport
    @transport private String                   transportVersion = transportVer;
    @transport private final boolean            acceptingWork;
    @transport private final String             statusComment;
    /**
     * Null when built by the no-argument constructor; getStatusString then leaves out both the
     * client and job sections.
     */
    @transport private final List<ClientStatus> clients;
    @transport private final List<JobStatus>    jobs;

    //-- @Transportable
    public void initialize() {
        // If you get an assert here you probably changed a @transport field and need
        // to update transportVersion above.
        assert (transportVer.equals(transportVersion)) : "Transport fields have changed";
    }

    // For XMLTransport.
    public AllClientStatus() { this(false, "", null, null); }

    /**
     * Stores the given list references directly, so later changes the caller makes to those lists
     * appear in later reports.
     */
    public AllClientStatus(boolean aw, String sc, List<ClientStatus> cc, List<JobStatus> j) {
        acceptingWork = aw;
        statusComment = sc;
        clients       = cc;
        jobs          = j;
    }

    // This finds the first job with the same ID - not necessarily the identical job.
    public JobStatus jobFromJobID(JobID id) {
        JobStatus j = null;

        // Linear scan in list order; the first job whose ID equals id wins, and null is returned
        // if none match.
        for (JobStatus job : jobs) {
            if (job.getJobID().equals(id)) {
                j = job;
                break;
            }
        }

        return j;
    }

    public String jobReport(JobID id, boolean verbose) {
        String result = null;

        // A null here makes jobReport return null rather than a report.
        JobStatus js = jobFromJobID(id);

        if (js != null) {
            JobReporter jobReporter = new JobReporter(js);
            result = jobReporter.jobReport(verbose);
        }

        return result;
    }

    //-- @Transportable
    @Override
    public String toUniqueString() {
        // Uses the non-verbose form, so only the per-platform counts and short job details appear.
        return getStatusString(false);
    }

    public String getStatusString(boolean verbose) {
        String str;

        if (acceptingWork) {
            str = "System is accepting new jobs - \"" + statusComment + "\"\n\n";
        } else {
            str = "System is NOT accepting new jobs - \"" + statusComment + "\"\n\n";
        }

        if (clients != null) {
            str += "Clients: " + clients.size() + "\n";
            str += getClientsString(verbose);
            str += "\n";
            str += getJobQueueString(verbose);
        }

        return str;
    }

    // Prints clients organized by platform.
    private String getClientsString(boolean verbose) {
        /*
        [ 2 windows-i386 clients ]
        [ 1 solaris-sparc clients ]
        [ 1 linux-amd64 clients ]
        */
        List<PlatformID> clientPlatforms = new ArrayList<PlatformID>();

        // Uses contains, which relies on PlatformID.equals, so each platform is kept once in
        // first-seen order before sorting.
        for (ClientStatus client : clients) {
            PlatformID p = client.getPlatform();
            if (! clientPlatforms.contains(p)) {
                clientPlatforms.add(p);
            }
        }

        // Relies on PlatformID's natural ordering, so the platform blocks come out in that order
        // rather than in client order.
        Collections.sort(clientPlatforms);

        StringBuilder str = new StringBuilder();
        PlatformID platform, p = null;

        Iterator it = clientPlatforms.iterator();
        while (it.hasNext()) {
            platform = (PlatformID)it.next();

            // The list is already free of duplicates, so this appends exactly one block per
            // distinct platform.
            if (p == null || !platform.equals(p)) {
                str.append(getClientPlatformsString(verbose, platform));
            }
            p = platform;
        }

        return str.toString();
    }

    // Print all clients for a specific platform, sorted by hostID.
    private String getClientPlatformsString(boolean verbose, PlatformID platform)
    {
        // A second pass over all clients for each platform; with three platforms the client list
        // is scanned three times.
        List<ClientStatus> matches = new ArrayList<ClientStatus>();

        for (ClientStatus client : clients) {
            if (client.getPlatform().equals(platform)) {
                matches.add(client);
            }
        }

        // Sort the matches.
        Collections.sort(matches, new ClientComparator());

        // Non-verbose output is a single line such as "    [ 2 windows-i386 clients ]"; verbose
        // adds one indented line per client in hostname order.
        StringBuilder str = new StringBuilder(TAB);
        str.append("[ ");
        str.append(matches.size());
        str.append(" ");
        str.append(platform.toString());
        str.append(" clients ]");

        if (verbose) {
            str.append("\n");
            for (ClientStatus client : matches) {
                str.append(TAB);
                str.append(TAB);
                str.append(client.toString());
                str.append("\n");
            }
        }

        str.append("\n");
        return str.toString();
    }

    // Iterate through job queue and print out info.
    private String getJobQueueString(boolean verbose) {
        // The count covers every queued job, and JobReporter writes the detail for each one in
        // list order.
        StringBuilder str = new StringBuilder("Jobs in queue: ");
        str.append(jobs.size());
        str.append("\n");

        for (JobStatus job : jobs) {
            JobReporter jobReporter = new JobReporter(job);
            str.append(jobReporter.jobDetailReport(verbose));
        }

        return str.toString();
    }
}
