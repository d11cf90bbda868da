package JPRT.teamware;

import JPRT.shared.Globals;
import JPRT.shared.MiscUtils;
import JPRT.shared.external.ExternalCmd;
import JPRT.shared.external.ReturnValue;
import JPRT.sources.SourceManager;
import JPRT.sources.SourceTree;

/**
 * Class to manage access to the workspace sources.
 * This tests for a number of properties that must be in place in order
 * to create a valid system for doing job processing using teamware.
 *
 */

public class WorkspaceManager implements SourceManager {
    
    private static final String MINIMUM_VERSION = "2.1";

    private String versionStr = null;
    private boolean versionValid = false;

    /**
     * Factory method to create a SourceTree.
     *
     * @param  path The path to store in the workspace
     *
     * @return    a SourceTree of the proper type
     */
    public SourceTree newSourceTree(String path) {
        return new WorkspaceID(path);
    }  // end of newSourceTree

    /**
     * Check to see if this manager is valid. This checks for a
     * several basic conditions, including looking and getting a basic
     * version of the version running.
     *
     * @return    true if this manager is valid
     */
    public boolean isValid() {
        if (versionStr == null) {
            versionValid = false;
            ReturnValue rv;
            boolean putbackFound = true;

            // Try to find the putback command
            rv = ExternalCmd.eval("putback -V");
            String version = rv.getStdoutTrimmed();
            if (!rv.isOk() || version == null || version.length()==0 ) {
                Globals.warning("Could not find putback in current path");
                putbackFound = false;
            }

            rv = ExternalCmd.eval("bringover -V");
            version = rv.getStdoutTrimmed();
            if (rv.isOk() && version != null && version.length() != 0 ) {
                versionStr = MiscUtils.getWordAfter(version, "TeamWare");
                if (versionStr == null ) {
                    Globals.warning("Unable to determine the teamware version");
                    versionValid = false;
                } else {
                    Globals.detail("Teamware version is "+versionStr);
                    if (!MiscUtils.isMinimumVersion(versionStr, MINIMUM_VERSION)) {
                        Globals.warning("Teamware version "+MINIMUM_VERSION+
                            " or later is required, found version "+versionStr);
                        versionValid = false;
                    } else {
                        versionValid = putbackFound;
                    }
                }
            } else {
                Globals.warning("Could not find bringover in current path");
                versionValid = false;
            }
        }
        return versionValid;
    } // end of isValid

} // end of public class WorkspaceManager
