package JPRT.sources;

import JPRT.teamware.WorkspaceManager;

/**
 * Class to provide a central and consistant question about what the sources
 * manager is.
 *
 */

public class SourceManagerFactory {

    /* ======================================================================= *
     *                      Static (and private) methods
     * ======================================================================= */
    private static SourceManager wm = null;
    private static boolean checked = false;

    /**
     * Factory method to create a SourceManager.
     * A SourceManager defines a set of tools specific to a particular source
     * code manager.
     *
     * @return    a SourceManager of the apropriate type, or null if it is
     *            not valid
     */
    public static synchronized SourceManager getManager() {

        /* No other SourceManager exists, so build the manager. Only check
         * once, and assign the manager to null if it is not valid.
         * Use the checked flag to ensure we don't check more than once.
         */

        if (wm == null && checked == false) {
            checked = true;

            wm = new WorkspaceManager();
            if (!wm.isValid()) {
                wm = null;
            }
        }
        return wm;
    }  // end of getManager()

} // end of public class SourceManagerFactory
