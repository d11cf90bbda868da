/*
 * Runs the jprt_cr.sh script from the self sbin path once for a list of change requests. The
 * trimmed URL is passed as a comn= argument, followed by each CR in list order. ExternalCmd
 * appends the script's stdout and stderr to the log file, and with no directory given it runs in
 * the current directory.
 */
package JPRT.shared.external;

import JPRT.shared.Globals;
import JPRT.shared.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ChangeRequestUpdate {

    private final List<String> crs;
    private final String url;
    private final String logFile;
    private static final String jprt_cr = "jprt_cr.sh";

    public ChangeRequestUpdate(List<String> crs, String url, String logFile) {
        this.crs = crs;
        this.url = url;
        this.logFile = logFile;
    }

    public int update() {
        File log = new File(logFile);
        List<String> list = new ArrayList<String>();
        // script build command
        list.add(MiscUtils.pathGlue(Globals.getSelfSbinPath(), jprt_cr));
        list.add("comn=" + url.trim());
        for (String cr : crs) {
            list.add(cr);
        }
        // make ExternalCmd/process, send stdout and stderr into the log file.
        ExternalCmd cmd = new ExternalCmd(list, log, null, null);
        // run it!
        int rc = 1;
        // rc starts at 1 so that an IOException or InterruptedException, which is only logged at
        // detail level, still makes update return nonzero. processUpdates treats any nonzero
        // result as a failed batch.
        try {
            rc = cmd.run();
        } catch (IOException e) {
            Globals.detail(e, "IOException running: " + MiscUtils.cmdString(list));
        } catch (InterruptedException e) {
            Globals.detail(e, "InterruptedException running: " + MiscUtils.cmdString(list));
        }
        return rc;
    }
}
