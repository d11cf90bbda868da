package JPRT.shared.transported;

import JPRT.shared.Globals;
import JPRT.shared.ID;
import JPRT.shared.JobLayout;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job IDs
 *
 */
public class JobID extends ID implements Transportable {

    /**
     * The "." is a regex metacharacter, so splits use it escaped as "\\.".
     */
    private static final String IDSEP = ".";
    private static final int POS_STAMP = 0;
    private static final int POS_USER  = 1;
    private static final int POS_NAME  = 2;
    private static final int POS_COUNT = 3;

    // ===== Transport =====

    // Set the code version for transport
    static private final String transportVer = "1.0"; // This field must be first
    @transport private String transportVersion = transportVer;

    // validate is called just after automatic rehydration
    @Override public void initialize() {
        assert(transportVer.equals(transportVersion)) : "Transport fields have changed";
    }

    public JobID() {
        // Used by transport
        this(new TimeStampID(), "unknown", "unknown");
    }

    // ===== End of Transport =====

    @transport final private String   user;
    @transport final private String   name;
    @transport final private TimeStampID stamp;


    /**
     * Creates a new JobID instance given a timestamp, user name
     * and test config name.
     *
     * @param stamp   time stamp
     * @param user    user name
     * @param name test config name
     */
    public JobID(TimeStampID stamp, String user, String name) {
        super();
        this.user    = user;
        // Dots in the name become "-" so that toUniqueString splits back into exactly three words.
        // For example, "a.b" is stored as "a-b". The user is not rewritten, so a user holding "."
        // will not round-trip.
        this.name    = name.replace(IDSEP, "-");
        this.stamp   = stamp;
    }

    /**
     * Returns a unique string associated with this instance.
     *
     * @return unique id
     */
    @Override
    public String toUniqueString() {
        // The form is <stamp>.<user>.<name>, the same order fromString and isValid read.
        return stamp.toString() + IDSEP +
               user +    IDSEP +
               name;
    }

    /**
     * Creates a new JobID instance given a string of the form
     * [timestamp][user name][test config name].
     *
     * @param id id
     * @return job id
     */
    public static JobID fromString(String id) {
        String words[] = splitID(id, "\\" + IDSEP, POS_COUNT);
        return new JobID(TimeStampID.fromString(words[POS_STAMP]),
                         words[POS_USER],
                         words[POS_NAME]);
    }

    /**
     * Returns true if the string representation of a jobId
     * seems capable of representing a valid JobID instance.
     *
     * @param id id
     * @return true if a valid job id
     */
    public static boolean isValid(String id) {

        boolean retVal = false;

        String words[] = splitID(id, "\\" + IDSEP, POS_COUNT);
        // Valid means exactly three non-empty words, and a stamp that does not parse to the zero
        // timestamp.
        if (words.length == POS_COUNT &&
            words[POS_STAMP].length() > 0 &&
            words[POS_USER].length() > 0 &&
            words[POS_NAME].length() > 0) {
            if (!TimeStampID.fromString(words[POS_STAMP]).equals(new TimeStampID(0L))) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Returns the year of the job
     *
     * @return job id's year
     */
    public String getYear() {
        // Extract the first four characters of toString()
        return toString().substring(0, 4);
    }

    /**
     * Creates a new list of job ids given a list of strings.
     *
     * @param ids ids
     * @return list of job ids
     */
    public static List<JobID> fromStrings(List<String> ids) {
        List<JobID> list = new ArrayList<JobID>();
        for (String s : ids) {
            list.add(fromString(s));
        }
        return list;
    }

    /**
     * Returns the directory name for the client
     * associated with this job.
     *
     * @return client directory name
     */
    public String getClientDir() {
        // The client directory uses the short stamp form and drops the name. Jobs from one user
        // with the same short stamp share it.
        return stamp.toShortString() + IDSEP + user;
    }

    /**
     * Returns the job's user.
     *
     * @return user name
     */
    public String getUser() {
        return user;
    }

    /**
     * Returns the job's root directory.
     *
     * @param platform selected platform
     * @return root directory
     */
    public String getRootDirectory(PlatformID platform) {
        return Globals.getArchiveRootDirectory(platform, toString());
    }

    private File getFile(String name) {
        File f = null;
        // Names of zero or one character are rejected. A missing file also gives null.
        if (name != null && name.length() > 1) {
            f = new File(name);
            if (!f.exists()) {
                f = null;
            }
        }
        return f;
    }

    /**
     * Returns the latest status XML file.
     *
     * @return XML file handle
     */
    public File getXmlFile() {
        JobLayout jobLayout = new JobLayout(this);
        // Status files are tried in the order finish, current, start, so the most advanced one
        // that exists wins. The result is null if none exist.
        File xml = getFile(jobLayout.finishStatusFile());
        if (xml == null) {
            xml = getFile(jobLayout.currentStatusFile());
        }
        if (xml == null) {
            xml = getFile(jobLayout.startStatusFile());
        }
        return xml;
    }
}
