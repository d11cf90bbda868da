package JPRT.shared;

import java.io.File;
import java.io.IOException;

/**
 * Global settings that depend on the class path in addition to the
 * properties, plus a few global helper methods.
 */
public class Globals extends GlobalProperties {

    // Initialization is performed on first use
    private static boolean setup = false;

    /**
     * The name of the JPRT jar file.
     */
    private static final String JAR_NAME = "jprt.jar";

    // Processor package names
    public static final String PROCESSOR_CLIENT_PACKAGE_NAME = "JPRT.client.processor";
    public static final String PROCESSOR_DRIVER_PACKAGE_NAME = "JPRT.driver.processor";
    public static final String PROCESSOR_SHARED_PACKAGE_NAME = "JPRT.shared.processor";

    /**
     * Paths of the JPRT installation, found from the class path.
     */

    private static String rootPath;
    /**
     * These stay null until initializeSettings() runs.
     */
    private static String jarPath;
    private static String classesPath;
    private static String binPath;
    private static String sbinPath;


    /**
     * Find the root path of JPRT from the class path, either from the
     * JPRT jar file or from a classes directory, and derive the jar,
     * bin and sbin paths from it. Reports a setup error when a path
     * cannot be found.
     *
     * @see Globals#getSelfSbinPath
     */
    public static void initializeSettings() {

        if (!setup) {

            // Set first, so later calls skip the search even if it reported errors.
            setup = true;
            rootPath = null;
            jarPath = null;
            classesPath = null;

            // First locate the rootPath and set it
            String paths[] = classPath.split(PATHSEP);
            // The package directory marks a classes directory: "JPRT.client.processor" becomes
            // "JPRT/client/processor" on Unix.
            String packageDir = PROCESSOR_CLIENT_PACKAGE_NAME.replace(".", File.separator);

            for (String path : paths) {
                if (path.length() > 0) {
                    File p = new File(path);
                    if (p.exists()) {
                        // Only the first jar match counts. It also replaces a rootPath already
                        // derived from an earlier classes directory, so a jar wins.
                        if (jarPath == null && p.getName().equals(JAR_NAME)) {
                            // Class Path is (path)(jprt.jar)
                            jarPath = path;
                            // The jar's directory: "/opt/jprt/dist/jprt.jar" gives
                            // "/opt/jprt/dist", and a bare "jprt.jar" the working directory.
                            rootPath = p.getAbsoluteFile().getParent();
                        }
                        // Skipped once a jar has been found. For "/ws/build/classes" the root is
                        // "/ws/build/classes/../../dist", which names "/ws/dist".
                        if (jarPath == null && new File(p, packageDir).exists()) {
                            classesPath = path;
                            // Root is (path)/../../dist
                            String bPath = MiscUtils.pathGlue(path, "..");
                            String tPath = MiscUtils.pathGlue(bPath, "..");
                            rootPath = MiscUtils.pathGlue(tPath, "dist");
                        }
                    }
                }
            }

            if (rootPath == null) {
                setupError("Cannot find rootPath from classpath: " + classPath);
            }

            File rp = new File(rootPath);

            if (!rp.exists()) {
                setupError("Cannot figure out rootPath: " + rootPath);
            }

            // Without a jar on the class path, the jar is expected directly under the root.
            if (jarPath == null) {
                // Expect the jar file in the root directory.
                jarPath = MiscUtils.pathGlue(rootPath, JAR_NAME);
            }
            rp = new File(jarPath);
            if (!rp.exists()) {
                setupError("Cannot find " + JAR_NAME + ": " + jarPath);
            }


            binPath = MiscUtils.pathGlue(rootPath, "bin");
            rp = new File(binPath);
            if (!rp.exists()) {
                // Search order for bin: root/bin, then classes/bin if a classes directory was
                // found, otherwise root/../classes/bin.
                if (classesPath != null) {
                    // check inside the classes path.
                    binPath = MiscUtils.pathGlue(classesPath, "bin");
                } else {
                    // Try (root)/../classes/bin
                    String bPath = MiscUtils.pathGlue(rootPath, "..");
                    String cPath = MiscUtils.pathGlue(bPath, "classes");
                    binPath = MiscUtils.pathGlue(cPath, "bin");
                }
                rp = new File(binPath);
                if (!rp.exists()) {
                    setupError("Cannot find bin directory: " + binPath);
                }
            }

            // The sbin directory is a sibling of bin.
            binPath = MiscUtils.cleanupPath(binPath);
            // sbin is taken as the sibling of bin, i.e. bin/../sbin, and its existence is not
            // checked.
            sbinPath = MiscUtils.pathGlue(binPath, "..");
            sbinPath = MiscUtils.pathGlue(sbinPath, "sbin");

            debugMessage("Root directory is: " + rootPath);
            if (classesPath != null) {
                debugMessage("Classes directory is: " + classesPath);
            }
            if (jarPath != null) {
                debugMessage("Jar file is: " + jarPath);
            }

        }

    }


    /**
     * Return the path to the JPRT <code>sbin</code> directory,
     * initializing the settings first if needed.
     */
    public static String getSelfSbinPath() {
        if (!setup) {
            // Lazy setup, so callers need not call initializeSettings() first.
            initializeSettings();
        }
        return sbinPath;
    }


    /**
     * Add a shutdown hook.
     */
    public static void addShutdownHook(Thread hook) {
        Runtime.getRuntime().addShutdownHook(hook);
    }

    /**
     * Remove a shutdown hook.
     */
    public static void removeShutdownHook(Thread hook) {
        Runtime.getRuntime().removeShutdownHook(hook);
    }

    /**
     * Send a system notification email to the administrator.
     */
    public static void emailToAdmin(String subject, String body) {

        Email e = new Email(getMailAdmin(), getMailNotify());
        e.setSubject("System notification - " + subject);
        e.println(body);
        // Send failures are only logged as warnings and the caller continues; an interrupt is
        // kept set for the caller.
        try {
            e.send();
        } catch (IOException ex) {
            warning(ex, "IOException: Could not send email to admin");
        } catch (InterruptedException ex) {
            warning(ex, "InterruptedException: Could not send email to admin:");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Email a usage error, with the command line used, to the
     * administrator.
     */
    public static void emailUsageError(String usage[], String message) {
        Email e = new Email(getMailAdmin(), null);
        e.setSubject("Usage error encountered.");
        // hostname() and hostPlatform() compute and cache their values on first use.
        e.println("User " + user_name + " running on " + hostname() + "(" + hostPlatform().toString() + ")");
        e.println("got the following usage error or exit error:");
        e.println(message);
        e.println("The command line used was:");
        e.println(MiscUtils.cmdString(usage));
        try {
            e.send();
        } catch (IOException ex) {
            warning(ex, "Could not send secret message about your usage error.");
        } catch (InterruptedException ex) {
            warning(ex, "Could not send secret message about your usage error.");
            Thread.currentThread().interrupt();
        }
    }

}
