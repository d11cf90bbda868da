package JPRT.shared.external;

import JPRT.shared.Globals;
import JPRT.shared.MiscUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is used to run a program outside the JVM.
 *
 */
public class ExternalCmd {

    private final ProcessBuilder processBuilder;
    private volatile Process process;
    private final File outputFile;
    private final File currentDir;
    private Timer localTimer;
    private static final Runtime runtime = Runtime.getRuntime();
    private static final int LARGE_BUFFER_SIZE = 65536;
    private static final int SMALL_BUFFER_SIZE = 1024;

    /**
     * Construct an external command
     *
     * @param list The list of the command and its arguments. The first element
     * is the name of the command to execute.
     * @param output The log output of stdout and stderr from this command.
     * @param currentDir The directory from witch command shall be started from.
     */
    public ExternalCmd(List<String> list, File output, File currentDir, Map<String, String> envs) {
        this.processBuilder = new ProcessBuilder(list);
        this.outputFile = output;
        this.process = null;
        // The working directory defaults to "." for both starting the process and the log lines.
        if (currentDir != null) {
            this.currentDir = currentDir;
            this.processBuilder.directory(currentDir);
        } else {
            this.currentDir = new File(".");
            this.processBuilder.directory(new File("."));
        }
        // keep stdout/err separate
        processBuilder.redirectErrorStream(false);

        // Each given variable overrides the inherited environment. Keys not given keep their
        // inherited values.
        if (envs != null) {
            Map<String, String> processEnv = processBuilder.environment();
            for (Map.Entry<String, String> entry : envs.entrySet()) {
                String key = entry.getKey();
                String val = entry.getValue();
                processEnv.remove(key);
                processEnv.put(key, val);
                Globals.detail("EC: Env setting: " + key + "=" + val);
            }
        }
    }

    /**
     * @return String representation of the command to execute.
     */
    @Override
    public String toString() {
        return MiscUtils.cmdString(processBuilder.command());
    }

    /**
     * Returns -1 when no process is running, the PID cannot be read, or the script output is not
     * an integer.
     */
    public int getPID() {
        int rc = -1;
        Process p = process;
        if (p != null) {
            if (Globals.windows == false) {
                // Get the posix PID of the process from its private "pid" field via reflection
                Class clss = p.getClass();
                // Looks for the private "pid" field of the Process implementation class.
                for (Field f : clss.getDeclaredFields()) {
                    f.setAccessible(true);
                    if ("pid".equals(f.getName())) {
                        try {
                            rc = f.getInt(p);
                            break;  // Found it, finished
                        } catch (IllegalAccessException iae) {
                            Globals.warning(iae, "Cannot get PID via reflection");
                            rc = -1;
                            break;  // Not found, just break
                        }
                    }
                }
            } else {
                // Need to run external jprt_getpid.sh script on windows
                ReturnValue rv = evalShell("jprt_getpid.sh", new File("."));
                if (rv.isOk() == false) {
                    // If fails, leave pid at -1
                    Globals.warning("Failed to get PID for: " + toString());
                } else {
                    // Take output, get rid of '\n' and than trim it
                    String line = rv.getStdoutTrimmed();
                    if (line != null && line.equals("") == false) {
                        try {
                            rc = Integer.parseInt(line);
                        } catch (NumberFormatException nfe) {
                            Globals.warning(nfe, "Cannot parse integer from: " + line);
                            rc = -1;
                        }
                    } else {
                        Globals.warning("Cannot find PID for process, nothing returned: " + toString());
                    }
                }
            }
        }
        return rc;
    }

    /**
     * Safe to call after kill(): kill() nulls the process field, so this only cancels the timer.
     */
    private void cleanup() throws IOException {
        // Check if client already did the job for us.
        // kill() must cleanup.
        if (localTimer != null) {
            // Cancelling the timer keeps pending timeout and overrun tasks from firing after a
            // normal finish.
            localTimer.cancel();
            localTimer = null;
        }
        // The field is cleared before the streams are closed, so the overrun task sees the command
        // as finished.
        Process p = process;
        process = null;
        if (p == null) {
            return;
        }
        p.getOutputStream().close();
        p.getInputStream().close();
        p.getErrorStream().close();
        p.destroy();
    }

    /**
     * Run the command represented by this object with no timeout
     *
     * @return The exit code of the command.
     */
    public int run() throws IOException, InterruptedException {
        return run(0, null);
    }

    /**
     * Run the command represented by this object with a timeout
     *
     * @param timeLimit If 0, wait for ever for command to finish, and run onTimeout only once the
     * overrun limit has passed. Otherwise, only wait this many seconds for the command to finish.
     * @param onTimeout Method to execute if the timeLimit is exceeded.
     * @return The exit code of the command.
     */
    public int run(long timeLimit, TimerTask onTimeout) throws IOException, InterruptedException {
        int rc = 1;

        Globals.detail("EC Starting: cd " +
                MiscUtils.cleanupPath(currentDir.getPath()) +
                " && " + toString());

        if (onTimeout != null) {
            // 2 threads, interrupted and caller.
            localTimer = new Timer("Timer thread over ExternalCmd process", true);

            // For example, timeLimit 30 with an overrun limit of 60 schedules the timeout at 30000
            // ms and the overrun kill at 90000 ms.
            long msecs = timeLimit * 1000L;
            long overrun = Globals.getTimeoutOverrunLimit() * 1000L;

            if (timeLimit > 0) {
                // This timer will call kill for us.
                localTimer.schedule(new TimeoutTimerTask(this, onTimeout), msecs);
                // Create a failsafe timer that kills the process
                // if it is still running once the overrun time expires.
                localTimer.schedule(new OverrunTimerTask(this), msecs + overrun);
            } else {
                // Unspecified timelimit, use this timer to remember to do the job.
                // (Time must expire before we know client forgot to do job)
                localTimer.schedule(onTimeout, msecs + overrun);
            }
        }

        if (outputFile != null) {
            BufferedOutputStream out = null;
            try {
                // Opened in append mode, so output from successive commands builds up in the same log.
                out = new BufferedOutputStream(new FileOutputStream(outputFile.getPath(), true));
                Process p = processBuilder.start();
                process = p;

                List<IOThread> list = new ArrayList<IOThread>();
                // Both stdout and stderr go to the same stream, so their bytes can interleave in the
                // log.
                list.add(new ByteIOThread(p.getInputStream(), out, LARGE_BUFFER_SIZE));
                list.add(new ByteIOThread(p.getErrorStream(), out, LARGE_BUFFER_SIZE));
                for (IOThread t : list) {
                    t.setDaemon(true);
                }
                for (IOThread t : list) {
                    t.start();
                }
                // Both pipes are drained before waitFor, so the child cannot block on a full pipe.
                for (IOThread t : list) {
                    t.join();
                }
                // Rethrow only after both joins, so neither reader thread is still writing to out.
                for (IOThread t : list) {
                    t.rethrow();
                }
                rc = p.waitFor();
            } finally {
                // On every exit, also when the start, a join or a reader fails
                if (out != null) {
                    out.close();
                }
                cleanup();
            }

            Globals.detail("EC Finished: cd " +
                    MiscUtils.cleanupPath(currentDir.getPath()) +
                    " && " + toString() + "  -> " + rc);

            return rc;
        } else {
            throw new IllegalArgumentException("No output file specified");
        }
    }

    /**
     * Kill a running process
     */
    public void kill() {

        // A PID of 0 or less means the PID is unknown. Nothing is killed then, but the process
        // field is still cleared.
        int pid = getPID();
        if (pid <= 0) {
            Globals.warning("Cannot get PID of this process: " + toString());
        } else {
            // Need to run external jprt_kill.sh script to do the kill
            String command = "jprt_kill.sh " + pid;
            // The kill goes through the jprt_kill.sh script with the PID as its argument.
            ReturnValue rv = evalShell(command, new File("."));
            if (rv.isOk() == false) {
                Globals.warning(command + ": Attempt to kill PID returned non zero value: " + toString());
            }
            String out = rv.getStdout();
            if (out == null) {
                out = "";
            }
        }
        // Clean up process field, even if the kill attempt failed.
        process = null;
    }

    /**
     * Run a command and wait for it to finish, capturing the return value and
     * stdout and stderr of the command.
     *
     * @param cmd List of command to execute
     * @return The return value and stdout/stderr returned by the command
     */
    public static ReturnValue eval(List<String> cmd, File currentDir) {
        ReturnValue rv = new ReturnValue();
        String dir;
        if (currentDir != null) {
            dir = currentDir.getPath();
        } else {
            dir = new File(".").getPath();
        }
        Globals.detail("EC: eval of: cd " + dir + " && " + MiscUtils.cmdString(cmd));

        try {
            ProcessBuilder pb = new ProcessBuilder(cmd);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            if (currentDir != null) {
                pb.directory(currentDir);
            } else {
                pb.directory(new File("."));
            }

            // Keep stdout & stderr separate for eval calls
            pb.redirectErrorStream(false);

            int rc = 1;
            Process p = null;
            try {
                p = pb.start();

                // Small in-memory buffers, because eval is meant for commands with short output.
                IOThread outThread = new ByteIOThread(p.getInputStream(), out, SMALL_BUFFER_SIZE);
                IOThread errThread = new ByteIOThread(p.getErrorStream(), err, SMALL_BUFFER_SIZE);
                outThread.setDaemon(true);
                errThread.setDaemon(true);
                outThread.start();
                errThread.start();

                // Both readers are joined before waitFor, for the same pipe-draining reason as in
                // run().
                outThread.join();
                errThread.join();

                outThread.rethrow();
                errThread.rethrow();

                rc = p.waitFor();
            } catch (IOException e) {
                rc = -2;
                rv.setException(e);
            } catch (InterruptedException e) {
                rc = -2;
                rv.setException(e);
            }
            // Runs whenever the process was started, even after an exception, so its streams are
            // closed and it is destroyed.
            if (p != null) {
                // p may be null if pb.start() failed
                p.getOutputStream().close();
                p.getInputStream().close();
                p.getErrorStream().close();
                p.destroy();
            }

            rv.setValue(rc);

            // Bytes are decoded with the platform default charset.
            String outString = out.toString();
            String errString = err.toString();

            rv.setStdout(outString);
            rv.setStderr(errString);
        } catch (IOException e) {
            rv.setValue(-2);
            rv.setException(e);
        }

        Globals.detail("EC: eval results: " + rv.toString());

        return rv;
    }

    /**
     * Splits on runs of whitespace with no quoting, so no single argument can contain a space.
     */
    public static ReturnValue eval(String cmd, File curdir) {
        return eval(MiscUtils.toList(cmd.split("\\s\\s*")), curdir);
    }

    public static ReturnValue eval(String cmd) {
        return eval(cmd, new File("."));
    }

    // Execute the command using the shell to invoke it
    public static ReturnValue evalShell(String cmd, File curdir) {
        String sh = "sh";

        List<String> cmds = new ArrayList<String>();

        cmds.add(sh);
        cmds.add("-c");
        cmds.add(cmd);

        return eval(cmds, curdir);
    }

    /**
     * Returns null for a null, empty or one-character target, so callers must allow for a null
     * result.
     */
    private static ReturnValue rm(String options, String target, File curdir) {
        // First some simple sanity checking:
        ReturnValue rv;

        // Refuse empty or single-character targets
        if (target != null && target.length() > 1) {
            String rm = "rm";
            rv = eval(rm + " " + options + " " + target, curdir);
        } else {
            rv = null;
        }

        return rv;
    }

    public static ReturnValue rmfile(String target) {
        return rm("-f", target, null);
    }

    public static ReturnValue rmdir(String target) {
        return rm("-f -r", target, null);
    }

    public static ReturnValue mkdir(String target) {
        String mkdir = "mkdir";
        return eval(mkdir + " -p " + target);
    }

    public static ReturnValue mvdir(String src, String dest) {
        String mv = "mv";
        // dest is removed first, so mv renames src to dest instead of moving it inside an existing
        // dest directory.
        rmdir(dest);
        return eval(mv + " " + src + " " + dest, null);
    }

    public static ReturnValue chmod(String permissions, String fileName) {
        String chmod = "chmod";
        return eval(chmod + " " + permissions + " " + fileName);
    }

    public static ReturnValue cp(String options, String fromFile, String toFile) {
        String cp = "cp";
        return eval(cp + " " + options + " " + fromFile + " " + toFile);
    }

    // Unzip a file. Default location is the current working directory
    public static ReturnValue unZip(String zipFile, File curdir) {
        String unzip = "unzip";
        MiscUtils.mustExist(zipFile);
        // -o overwrites existing files without prompting. -q suppresses the listing.
        return eval(unzip + " -o -q " + zipFile, curdir);
    }

    // Zip entire directory from a list of files up
    // include using curdir as top of the zip
    public static ReturnValue zip(String zipFile, File curdir, File includeList) {
        String zip = "zip";
        // "-@" reads the file names from stdin, fed from includeList through shell redirection.
        // includeList must be non-null.
        ReturnValue rv = evalShell(zip + " -q " + zipFile
                + " -@ < " + MiscUtils.cleanupPath(includeList.getPath()),
                curdir);
        MiscUtils.mustExist(zipFile);
        return rv;
    }

    private static ReturnValue gzip(String options) {
        String gzip = "gzip";
        return eval(gzip + " " + options);
    }

    private static ReturnValue tar(String options, File curdir) {
        return eval(tarUtility() + " " + options, curdir);
    }

    public static String bundleSuffix() {
        return ".tar.gz";
    }

    // Given a bundle prefix, check to see if the bundle exists.
    // If it does, unpack it and remove it
    // Put the contents into "curdir"
    public static ReturnValue unBundle(String bundlePrefix, File curdir) {
        // Starts at -1, so a suffix matching neither branch reports failure.
        ReturnValue rv = new ReturnValue();
        String fullSuffix = bundleSuffix();
        if (fullSuffix.equals(".tar.gz")) {
            String tarFile = bundlePrefix + ".tar";
            String gzFile = tarFile + ".gz";

            // Remove tar file just in case
            rmfile(tarFile);

            MiscUtils.mustExist(gzFile);
            rv = gzip("-d " + gzFile);
            if (rv.isOk()) {
                MiscUtils.mustExist(tarFile);
                rv = tar("-xf " + tarFile, curdir);
                rmfile(tarFile);  // Remove tarfile
            }
        } else if (fullSuffix.equals(".zip")) {
            String zipFile = bundlePrefix + fullSuffix;
            rv = unZip(zipFile, curdir);
            rmfile(zipFile);  // Remove zip file
        }
        if (!rv.isOk()) {
            Globals.detail("The unbundle failed");
        }
        return rv;
    }

    private static String tarUtility() {
        String str = "tar";
        // On SunOS the tar binary is named by full path.
        if (Globals.os_name.equals("SunOS")) {
            str = "/usr/bin/tar";
        }
        return str;
    }


    // Get the tar option which reads the list of files to include.
    // Solaris tar uses -I, others use -T.
    private static String tarIoption(String filename) {
        String str = " -I ";
        if (!Globals.os_name.equals("SunOS")) {
            str = " -T ";
        }
        str += filename;
        return str;
    }

    // Create a tar archive using a list of files in "includeList" file.
    // The "includeList" file is  a file-list relative to "path" directory
    // which contains the files the use wants. We use that file list here.

    public static ReturnValue bundle(String path, String bundlePrefix, File includeList, File excludeList, boolean verbose) {
        ReturnValue rv = new ReturnValue();
        String fullSuffix = bundleSuffix();
        if (fullSuffix.equals(".tar.gz")) {
            String tarFile = bundlePrefix + ".tar";
            String gzFile = tarFile + ".gz";
            // First remove any old tar or gz files
            rmfile(tarFile);
            rmfile(gzFile);
            String options;
            if (excludeList != null) {
                // In SunOS tar the exclude file follows the archive name, in the order of the X
                // and f letters: "-cfX b.tar excl".
                if (Globals.os_name.equals("SunOS")) {
                    options =
                            " -cfX " + tarFile + " " +
                            MiscUtils.cleanupPath(excludeList.getPath());
                } else {
                    // Other tars, for example: " -cf b.tar -X excl -T incl".
                    options =
                            " -cf " + tarFile + " -X " +
                            MiscUtils.cleanupPath(excludeList.getPath());
                }
            } else {
                options = " -cf " + tarFile;
            }
            if (includeList != null) {
                options +=
                        tarIoption(MiscUtils.cleanupPath(includeList.getPath()));
            } else {
                // Tar up the entire directory
                options += " .";
            }
            if (verbose) {
                Globals.message(tarUtility() + " " + options);
            }
            // tar runs inside path, so entries in the include and exclude lists are relative to
            // path.
            rv = tar(options, new File(path));
            if (rv.isOk()) {
                MiscUtils.mustExist(tarFile);
                if (verbose) {
                    Globals.message("gzip " + tarFile);
                }
                // gzip replaces b.tar with b.tar.gz, so no tar file is left behind.
                rv = gzip(tarFile);
                if (rv.isOk()) {
                    MiscUtils.mustExist(gzFile);
                }
            }
        } else if (fullSuffix.equals(".zip")) {
            String zipFile = bundlePrefix + fullSuffix;
            // First remove any old zip file
            rmfile(zipFile);
            rv = zip(zipFile, new File(path), includeList);
        }
        if (!rv.isOk()) {
            Globals.detail("The bundle failed");
        }
        return rv;
    }

    public File getOutputFile() {
        return this.outputFile;
    }

    public Process getProcess() {
        return this.process;
    }
}
