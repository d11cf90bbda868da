package JPRT.shared;

import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;

/**
 * Directory layout rooted at a job's root directory on a platform.
 *
 * @see JPRT.shared.DirectoryLayout
 */

public class JobLayout extends DirectoryLayout {

    /**
     * Constructor.
     */
    public JobLayout(JobID jobID, PlatformID platform) {
        // The layout root is the job's root directory on the given platform.
        super(jobID.getRootDirectory(platform));
    }

    /**
     * Constructor using the host platform.
     */
    public JobLayout(JobID jobID) {
        // Uses this host's platform, which hostPlatform() finds once and then caches.
        this(jobID, Globals.hostPlatform());
    }

}
