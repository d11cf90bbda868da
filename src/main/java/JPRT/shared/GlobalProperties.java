package JPRT.shared;

import JPRT.shared.transported.HostID;
import JPRT.shared.transported.PlatformID;
import JPRT.sources.SourceManager;
import JPRT.sources.SourceManagerFactory;
import JPRT.sources.SourceTree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements the global JPRT properties, i.e. those
 * properties found in the file named by the constant
 * <code>PROPERTIES_FILENAME</code>, plus a few auxiliary methods
 * strongly related to those properties. It extends
 * <code>GlobalMessages</code> for logging and error reporting support.
 * <p>
 * Two property files are read: the default file named
 * PROPERTIES_FILENAME, and then a domain specific version whose name
 * is derived from PROPERTIES_FILENAME and the "domain" system property.
 * Values in the domain specific file override the default ones.
 * Most properties have a get method named after the property.
 * </p>
 *
 * @see JPRT.shared.PropertyValues
 */

public class GlobalProperties extends GlobalMessages {

    /**
     * Number of seconds in a minute.
     */
    private static final long MINUTE = 60;
    /**
     * Seconds in an hour. Durations below are in seconds, so 28 * 24 * HOUR = 2,419,200 seconds,
     * or 28 days.
     */
    private static final long HOUR = 3600;

    // Minimum amount of free disk space to request clients to clean.
    private static final long MIN_DISK_SPACE = 2L * 1024L * 1024L * 1024L;

    /**
     * Default config file name for testing
     */
    private static final String TEST_CONFIG = "PRT-Test-Config.txt";

    /**
     * The file name of the file where the source tree properties are found
     */
    private static final String SOURCETREE_PROPERTIES_FILENAME = "jprt.properties";

    /**
     * Prefix prepended to all JPRT specific property names.
     */
    private static final String KEY_PREFIX = "JPRT.";

    /**
     * Special string standing for an end of line in property values.
     */
    private static final String EOL_INDICATOR = "!%EOL%!";

    /**
     * File name of the integration request email message.
     */
    private static final String INTEGRATION_MSG_TXT = "JPRT/integration_msg.txt";

    /**
     * File name of the main JPRT property file.
     */
    private static final String PROPERTIES_FILENAME = "JPRT/jprt.properties";


    /**
     * Boolean: are properties loaded ?
     */
    private static boolean loaded = false;

    /**
     * The java class search path.
     */
    public static final String classPath = System.getProperty("java.class.path", "");

    /**
     * The Java System properties, used as defaults and augmented with the
     * JPRT properties.
     */
    private static final PropertyValues props = new PropertyValues(System.getProperties());


    /**
     * CPU architecture of this host.
     */
    public static final String os_arch = System.getProperty("os.arch");

    /**
     * Operating system name of this host.
     */
    public static final String os_name = System.getProperty("os.name");

    /**
     * Boolean: are we running on a Mac OS ?
     */
    public static final boolean mac = os_name.startsWith("Mac");


    /**
     * Version of the OS
     */
    public static final String os_version = System.getProperty("os.version");


    /**
     * The current working directory of this process.
     */
    public static final String user_dir = System.getProperty("user.dir");

    /**
     * The user name, with spaces and quotes removed and dots replaced by dashes.
     */
    public static final String user_name = System.getProperty("user.name").replace(" ", "").replace(".", "-").replace("'", "");

    /**
     * Boolean: are we running on Windows ?
     */
    public static final boolean windows = os_name.startsWith("Windows");

    /**
     * The temporary directory on this system: C:/temp/jprt on Windows,
     * /tmp/jprt otherwise.
     */
    public static final String tmpDir = (windows) ? "C:/temp/jprt" : "/tmp/jprt";


    /**
     * The OS specific end of line sequence.
     */
    public static final String line_separator = System.getProperty("line.separator");

    /**
     * The OS specific path separator.
     */
    protected static final String PATHSEP = java.io.File.pathSeparator;


    /**
     * The domain, taken from the "domain" system property
     * (e.g. "java -Ddomain=testing"). It selects the domain specific
     * property file that is read after the default one.
     */
    private static String domain = System.getProperty("domain");


    /**
     * Values determined upon first use and then cached, since they cannot
     * change during the run of a JPRT process.
     */
    private static PlatformID hostPlatform;
    /**
     * Cached HostID of this host. It stays null until hostname() is first called.
     */
    private static HostID hostinfo;


    //----------------------------------------------------------------
    //           INITIALIZATION


    /**
     * Access to the <code>props</code> field is only made via this function,
     * so that the property files are read if they have not been read yet.
     */
    private static PropertyValues props() {
        // Every getter comes through here, so the first property read triggers loading. The system
        // properties are listed only on this path, not when loadProperties() is called directly.
        if (!loaded) {
            listSystemProperties();
            loadProperties();
        }
        return props;
    }

    /**
     * Load the JPRT property files: first the default file, then the
     * domain specific one, which can override its values.
     */
    public static void loadProperties() {
        if (!loaded) {
            // Set before any file is read. A second call returns at once, so a file that failed to
            // load is not retried.
            loaded = true;

            String propertyDomainUsed = "unknown";

            // On a Mac without -Ddomain the domain becomes "testmac". This also changes
            // getDomain() and the log directory, but only once loading has run.
            if (mac && domain == null) {
                domain = "testmac";
            }

            if (domain != null) {
                propertyDomainUsed = domain;
            }

            // Every '.' is replaced, and the name holds one. Domain "testing" gives
            // "JPRT/jprt-testing.properties"; with no domain the name is
            // "JPRT/jprt-unknown.properties".
            String domainProperties = PROPERTIES_FILENAME.replace(".", "-" + propertyDomainUsed + ".");
            // Order matters: load() overwrites existing keys, so values from the domain file win
            // over the default file.
            String propertyFiles[] = {PROPERTIES_FILENAME, domainProperties};

            for (String name : propertyFiles) {
                debugMessage("Reading properties file: " + name);
                InputStream in = getInputStream(name);
                if (in == null) {
                    // A missing file is reported and not loaded, and the other file is still
                    // tried.
                    setupError("Cannot find property file: " + name);
                } else {
                    try {
                        props.load(in);
                        in.close();
                    } catch (IOException e) {
                        setupError("Cannot read properties file: " + name);
                        debugMessage("Exception: " + e.toString());
                    }
                }
            }

            // Now we can set the output verbosity options
            setPrintOutput(getPrintDetails(), getPrintWarnings(), getPrintExceptions());
        }
    }


    /**
     * Explicitly set a property to a value.
     */
    public static void setProperty(String key, String value) {
        // Goes through props() so the files are loaded first and a later lazy load cannot
        // overwrite this value. A later readPropertyFile() still can.
        props().setProperty(key, value);
    }


    public static boolean coreOnTimeout() {
        // Defaults to true when the property is absent.
        return props().booleanFor(KEY_PREFIX + "core.on.timeout", true);
    }


    // --------------------------------------------------------------
    //
    //           GETTERS  for the general JPRT properties
    //
    // ---------------------------------------------------------------


    /**
     * The all products root directory.
     */
    public static String getAllProductsRootDirectory() {
        return props().stringFor(KEY_PREFIX + "allproducts.root.directory", null);
    }


    /**
     * Returns the platform specific archive root directory, with the
     * given subdirectory appended if it is not null.
     */
    public static String getArchiveRootDirectory(PlatformID platform, String subdir) {
        // PropertyValues looks the value up for the given platform. The assert checks only when
        // assertions are enabled (-ea); otherwise a null root is passed on.
        String root = props().stringFor(KEY_PREFIX, platform, "archive.root.directory", null);
        assert root != null : "Archive root cannot be null here";
        if (subdir != null) {
            root = MiscUtils.pathGlue(root, subdir);
        }
        return root;
    }


    /**
     * Return the archive URL, always ending with a '/'.
     */
    public static String getArchiveUrl() {
        String url = props().stringFor(KEY_PREFIX + "archive.url", "file:/");
        if (url != null && url.charAt(url.length() - 1) != '/') {
            url += "/";
        }
        return url;
    }


    /**
     * Gets a reg exp pattern to match what test targets to interpret as
     * being of 'baseline' type.
     */
    public static String getBaselinePattern() {
        // The default matches any target whose name ends in "baseline".
        return props().stringFor(KEY_PREFIX + "tools.baseline.pattern", ".*baseline");
    }


    /**
     * Gets the list of comment check reg exp patterns.
     */
    public static List<String> getCommentCheckPatterns() {
        String value = props().stringFor(KEY_PREFIX + "comment.check.patterns", null);
        return MiscUtils.splitValues(value);
    }


    /**
     * @return a List<String> containing the build targets
     */
    public static List<String> getBuildTargets() {
        String value = props().stringFor(KEY_PREFIX + "build.targets", null);
        return MiscUtils.splitValues(value);
    }

    public static long getBuildTimeout(PlatformID platform) {
        // Default 120 * MINUTE = 7200 seconds (two hours). A platform specific value overrides it.
        return props().longFor(KEY_PREFIX, platform, "build.timeout", 120 * MINUTE);
    }


    /**
     * List of (relative) bundle source directories.
     */
    public static List<String> getBundleSrcDirs() {
        // The default "." gives a one element list, so the assert holds when the property is
        // absent.
        String str = props().stringFor(KEY_PREFIX + "bundle.src.dirs", ".");
        List<String> list = JPRT.shared.MiscUtils.toList(str);
        assert list != null && list.size() > 0 : "Src List cannot be empty";
        return list;
    }


    /**
     * List of (relative) source directories.
     */
    public static List<String> getSrcDirs() {
        // Same default and check as getBundleSrcDirs().
        String str = props().stringFor(KEY_PREFIX + "src.dirs", ".");
        List<String> list = JPRT.shared.MiscUtils.toList(str);
        assert list != null && list.size() > 0 : "Src List cannot be empty";
        return list;
    }


    public static long getClientTimeout() {
        // Default 150 * MINUTE = 9000 seconds.
        return props().longFor(KEY_PREFIX + "client.timeout", 150 * MINUTE);
    }

    /**
     * The default tools release, or null if none is configured.
     */
    public static String getDefaultRelease() {
        return props().stringFor(KEY_PREFIX + "tools.default.release", null);
    }


    public static long getDiskCleanerMinDiskNeeded() {
        // Default MIN_DISK_SPACE is 2 GiB = 2,147,483,648 bytes. It uses long operands because 2 *
        // 1024^3 is one past Integer.MAX_VALUE and would overflow as int.
        return props().longFor(KEY_PREFIX + "disk.cleaner.min.disk.needed", MIN_DISK_SPACE);
    }

    public static long getDiskCleanerMinLifetime() {
        // Default 28 * 24 * HOUR = 2,419,200 seconds. HOUR is a long, so the product is computed
        // as long.
        return props().longFor(KEY_PREFIX + "disk.cleaner.min.lifetime", 28 * 24 * HOUR);
    }

    public static long getDiskCleanerWorkProcessingInterval() {
        return props().longFor(KEY_PREFIX + "disk.cleaner.work.processing.interval", HOUR);
    }


    /**
     * The special string standing for an end of line.
     */
    public static String getEolString() {
        return EOL_INDICATOR;
    }


    /**
     * Extra seconds to add to the nominal build time.
     */
    public static long getExtraBuildTime() {
        // Default 0: no extra time unless configured.
        return props().longFor(KEY_PREFIX + "extra.build.time", 0);
    }

    /**
     * Extra seconds to add to the nominal test time.
     */
    public static long getExtraTestTime() {
        return props().longFor(KEY_PREFIX + "extra.test.time", 0);
    }


    /**
     * Number of attempts for remote file operations.
     */
    public static long getFileOperationAttempts() {
        return props().longFor(KEY_PREFIX + "remote.file.operation.attempts", 2);
    }


    /**
     * Connection guard interval.
     */
    public static long getGuardInterval() {
        return props().longFor(KEY_PREFIX + "connection.guard.interval", 300);
    }

    /**
     * Names are class path resource names with '/' separators and no leading slash. The result is
     * null when the resource is not found.
     */
    private static InputStream getInputStream(String fileName) {
        ClassLoader loader = Globals.class.getClassLoader();
        return loader.getResourceAsStream(fileName);
    }

    /**
     * Read the integration email message from the class path resources.
     *
     * @return the text of that message
     */
    public static String getIntegrationMessageFormat() {
        // Returned as the text when the resource cannot be found.
        String format = "Cannot access " + INTEGRATION_MSG_TXT;
        InputStream in = getInputStream(INTEGRATION_MSG_TXT);
        if (in != null) {
            format = JPRT.shared.MiscUtils.readInputStream(in);
        }
        return format;
    }


    /**
     * Number of log lines kept in a job report.
     */
    public static int getJobReportDetailLogLines() {
        return props().intFor(KEY_PREFIX + "job.report.detail.log.lines", 40);
    }


    /**
     * URL of the LDAP directory that holds the users' email addresses.
     */
    public static String getLdapUrl() {
        return props().stringFor(KEY_PREFIX + "ldap.url", "ldap://ldap.corp.example:389");
    }


    // Return information on the listener host and port.
    public static String getListenerHost() {
        String host = props().stringFor(KEY_PREFIX + "listener.host", null);
        HostID info = new HostID(host);
        return info.toString();
    }

    public static int getListenerPort() {
        return props().intFor(KEY_PREFIX + "listener.port", 0);
    }

    private static void mustExist(String str) {
        // Checks only when assertions are enabled; without -ea this method has no effect.
        File check = new File(str);
        assert check.exists() : "Local directory does not exist: " + str;
    }

    public static String getLocalProductArea(PlatformID platform) {
        // The default argument is evaluated even when the property is set, so
        // getLocalRootDirectory() and its assert run on every call.
        String locals = props().stringFor(KEY_PREFIX, platform, "local.products.area", getLocalRootDirectory(platform, "products"));
        mustExist(locals);
        return locals;
    }


    public static String getLocalJct(PlatformID platform) {
        // Appends a fixed directory name to the product area, whose existence is checked under
        // -ea.
        return MiscUtils.pathGlue(Globals.getLocalProductArea(platform), "jct-tools2.1.6");
    }


    /**
     * Return the configured local root directory for a platform, with the
     * given subdirectory appended if it is not null.
     */
    public static String getLocalRootDirectory(PlatformID platform, String subdir) {
        String localRootPath = props().stringFor(KEY_PREFIX, platform, "local.root.directory", null);
        // As in getArchiveRootDirectory(), this assert is active only with -ea.
        assert localRootPath != null : "Local root cannot be null here";
        if (subdir != null) {
            localRootPath = JPRT.shared.MiscUtils.pathGlue(localRootPath, subdir);
        }
        return localRootPath;
    }

    public static String getLocalSlashJava(PlatformID platform) {
        String localSlashJava = props().stringFor(KEY_PREFIX, platform, "local.slashjava", getLocalRootDirectory(platform, "slashjava"));
        mustExist(localSlashJava);
        return localSlashJava;
    }

    public static String getLocalTempDirectory(PlatformID platform, String subdir) {
        // The base temp directory, the local root plus "temp", is created if missing. mkdirs()
        // results are not checked, so the existence checks below apply only under -ea.
        String tempBase = getLocalRootDirectory(platform, "temp");
        File check = new File(tempBase);
        if (!check.exists()) {
            check.mkdirs();
        }
        mustExist(tempBase);
        // A platform specific property can replace the base. mkdirs() does nothing if the
        // directory already exists.
        String temp = props().stringFor(KEY_PREFIX, platform, "local.temp.directory", tempBase);
        check = new File(temp);
        check.mkdirs();
        mustExist(temp);
        return JPRT.shared.MiscUtils.pathGlue(temp, subdir);
    }

    public static String getLocalTestsDirectory(PlatformID platform) {
        String localTests = props().stringFor(KEY_PREFIX, platform, "local.tests.directory", getLocalRootDirectory(platform, "tests"));
        mustExist(localTests);
        return localTests;
    }


    /**
     * Email address of the administrator.
     */
    public static String getMailAdmin() {
        return props().stringFor(KEY_PREFIX + "mail.admin", null);
    }


    // Email address for announcements
    public static String getMailAnnounce() {
        return props().stringFor(KEY_PREFIX + "mail.announce", null);
    }


    /**
     * Email address for notifications.
     */
    public static String getMailNotify() {
        return props().stringFor(KEY_PREFIX + "mail.notify", null);
    }


    /**
     * Provide the name of the build subdirectory used by JPRT
     * (default "make").
     * @return the name of the subdirectory.
     */
    public static String getMakeDirectory() {
        return props().stringFor(KEY_PREFIX + "make.directory", "make");
    }


    /**
     * Map of source trees to their mirrors, built from pairs of paths in
     * the property 'mirror.list'. Pairs where either path does not exist
     * are skipped.
     */
    public static Map<SourceTree, SourceTree> getMirrorListMap() {
        SourceManager wm = SourceManagerFactory.getManager();
        // Synchronized, so the returned map can be shared between threads.
        Map<SourceTree, SourceTree> map = Collections.synchronizedMap(new HashMap<SourceTree, SourceTree>());

        String value = props().stringFor(KEY_PREFIX + "mirror.list", "");
        List<String> list = JPRT.shared.MiscUtils.splitValues(value);
        // With no source manager the map is returned empty.
        if (wm != null && list != null) {

            // Values are read as (tree, mirror) pairs, e.g. "a b c d" maps a to b and c to d. An
            // odd count adds no entries and only logs a warning.
            if (list.size() % 2 == 0) {
                String fromPath = null;
                int i = 0;
                SourceTree w = null, mw = null;
                for (String mPath : list) {

                    // Even positions hold the source path and odd positions its mirror. A pair is
                    // added only if both paths exist on disk.
                    if (i % 2 == 0) {
                        fromPath = mPath;
                    } else {
                        File fw = new File(fromPath);
                        File fm = new File(mPath);
                        if (fw.exists() && fm.exists()) {
                            w = wm.newSourceTree(fromPath);
                            mw = wm.newSourceTree(mPath);
                            map.put(w, mw);
                        }
                    }
                    i++;
                }
            } else {
                warning("Unbalanced mirror.list: " + list);
            }
        }

        return map;
    }


    public static boolean getNeedSiblingBuild() {
        return props().booleanFor(KEY_PREFIX + "need.sibling.build", true);
    }

    public static int getParallelBuildJobCount(PlatformID platform) {
        int nparallel;
        int nproc = Runtime.getRuntime().availableProcessors();
        // One processor gives 2 parallel jobs, two or more give 4. A per platform property
        // overrides this default.
        nparallel = (nproc < 2) ? 2 : 4;
        return props().intFor(KEY_PREFIX, platform, "parallel.build.job.count", nparallel);
    }


    /**
     * Names of the publicly available properties, without prefix.
     */
    private static final String[] publicProperties = {
            "build.targets",
            "bundle.src.dirs",
            "src.dirs",
            "test.targets",
            "parallel.build.job.count",
            "tools.default.release"
    };

    /**
     * The full names of all publicly available properties.
     */
    public static List<String> getProperties() {
        // A new list is built on each call, so callers may change it.
        List<String> list = new ArrayList<String>();
        for (String s : publicProperties) {
            list.add(KEY_PREFIX + s);
        }
        return list;
    }

    /**
     * Timeout for remote file operations.
     */
    public static long getRemoteFileOperationTimeout() {
        return props().longFor(KEY_PREFIX + "remote.file.operation.timeout", 600);
    }

    /**
     * Interval between resolve attempts.
     */
    public static long getResolveSleepTime() {
        return props().longFor(KEY_PREFIX + "resolve.sleep.time", HOUR);
    }

    /**
     * Timeout for sends.
     */
    public static long getSendTimeout() {
        return props().longFor(KEY_PREFIX + "send.timeout", 180);
    }

    /**
     * Test configuration file name.
     */
    public static String getTestConfig() {
        return TEST_CONFIG;
    }

    /**
     * Gets the list of test targets.
     */
    public static List<String> getTestTargets() {
        String value = props().stringFor(KEY_PREFIX + "test.targets", null);
        return MiscUtils.splitValues(value);
    }


    /**
     * Gets the list of regression tests.
     */
    public static List<String> getRegTests() {
        String value = props().stringFor(KEY_PREFIX + "regression.tests", null);
        return MiscUtils.splitValues(value);
    }


    /**
     * The allowed overrun beyond an estimated time.
     */
    public static long getTimeoutOverrunLimit() {
        return props().longFor(KEY_PREFIX + "timeout.overrun.limit", 300);
    }


    /**
     * Work processing interval
     */
    public static long getWorkProcessingInterval() {
        return props().longFor(KEY_PREFIX + "work.processing.interval", 15);
    }

    /**
     * Work queue processing interval
     */
    public static long getWorkQueueProcessingInterval() {
        return props().longFor(KEY_PREFIX + "work.queue.processing.interval", 15);
    }


    /**
     * Timeout for the source lock during integration.
     */
    public static long getIntegrationLockTimeout() {
        // The property key is "source.lock.timeout". Default 10 * MINUTE = 600 seconds.
        return props().longFor(KEY_PREFIX + "source.lock.timeout", 10 * MINUTE);
    }

    /**
     * Returns the names of the public properties, each followed by the
     * given separator.
     */
    public static String listProperties(String separator) {
        // The separator follows every name, including the last. With "," the result is
        // "JPRT.build.targets,JPRT.bundle.src.dirs,...,JPRT.tools.default.release,".
        StringBuilder str = new StringBuilder();
        List<String> list = getProperties();
        for (String s : list) {
            str.append(s);
            str.append(separator);
        }
        return str.toString();
    }


    /**
     * Read the given property file, warning if it does not exist or
     * cannot be read.
     *
     * @param f the props file.
     */
    public static void readPropertyFile(File f) {
        // Loaded into the same shared table, so values here override both default property files.
        // props() loads those files first, so they cannot overwrite this file later.
        String name = MiscUtils.cleanupPath(f.getPath());
        if (f.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(f);
                props().load(in);
                message("Reading properties: " + name);
            } catch (IOException e) {
                warning(e, "Cannot read properties file: " + name);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    warning(e, "Cannot close properties file: " + name);
                }
            }
        } else {
            warning("Properties file does not exist: " + name);
        }
    }


    /**
     * Read jprt.properties from the given subdirectory of a source tree.
     *
     * @param d       the top directory of the source tree.
     * @param makeDir the name of the subdirectory holding the file.
     */
    public static void readSourceTreePropertyFile(File d, String makeDir) {
        // E.g. makeDir "make" reads <d>/make/jprt.properties.
        File mdir = new File(d, makeDir);
        readPropertyFile(new File(mdir, SOURCETREE_PROPERTIES_FILENAME));
    }


    /**
     * The system domain.
     */
    public static String systemDomain() {
        return props().stringFor(KEY_PREFIX + "system.domain", null);
    }


    // --------------------------------------------------
    //
    //          Log and report formatting methods
    //
    // --------------------------------------------------


    /**
     * Boolean: log details ?
     */
    public static boolean getLogDetails() {
        return props().booleanFor(KEY_PREFIX + "log.details", true);
    }


    /**
     * Boolean: log warnings ?
     */
    public static boolean getLogWarnings() {
        return props().booleanFor(KEY_PREFIX + "log.warnings", true);
    }


    /**
     * Boolean: log exceptions ?
     */
    public static boolean getLogExceptions() {
        return props().booleanFor(KEY_PREFIX + "log.exceptions", true);
    }


    /**
     * Boolean: print details ?
     */
    public static boolean getPrintDetails() {
        return props().booleanFor(KEY_PREFIX + "print.details", true);
    }

    /**
     * Boolean: print warnings ?
     */
    public static boolean getPrintWarnings() {
        return props().booleanFor(KEY_PREFIX + "print.warnings", true);
    }


    /**
     * Boolean: print exceptions ?
     */
    public static boolean getPrintExceptions() {
        return props().booleanFor(KEY_PREFIX + "print.exceptions", true);
    }


    /**
     * Java system properties listed as debug messages at start up.
     */
    private static final String[] systemProps = {
            "java.version",
            "java.home",
            "java.class.path",
            "os.name",
            "os.arch",
            "os.version",
            "user.name",
            "user.home",
            "user.dir"
    };

    private static void listSystemProperties() {
        for (String prop : systemProps) {
            debugMessage(prop + ": " + System.getProperty(prop));
        }
    }


    public static String getDomain() {
        return domain;
    }


    /**
     * Determines if the named JPRT tool should report usage errors.
     * (Default: no.)
     */
    public static boolean getReportUsageErrors(String toolName) {
        // E.g. toolName "submit" looks up "JPRT.report.submit.usage.errors".
        return props().booleanFor(KEY_PREFIX + "report." + toolName + ".usage.errors", false);
    }


    /**
     * The driver platform.
     */
    public static PlatformID driverPlatform() {
        // Fixed value, not taken from the properties.
        return PlatformID.fromString("solaris_sparc");
    }


    /**
     * The name of this host. The value is determined on first use and
     * then cached.
     */
    public static String hostname() {

        // Computed once; later calls reuse the cached HostID.
        if (hostinfo == null) {
            hostinfo = new HostID();
            assert hostinfo != null : "Why is this HostID null?";
        }

        return hostinfo.toString();
    }


    /**
     * The platform of this host. <code>findPlatform()</code> is called
     * only the first time; afterwards the cached value is returned.
     */
    public static PlatformID hostPlatform() {

        if (hostPlatform == null) {
            hostPlatform = PlatformID.findPlatform();
            assert hostPlatform != null : "Why is this platform null?";
        }

        return hostPlatform;
    }

    protected static String getLogsDir() {
        // Gives tmpDir/logs/user_name/domain, e.g. "/tmp/jprt/logs/build-user/testing" for
        // user.name "build.user" and domain "testing".
        String baseTmpDir = MiscUtils.pathGlue(tmpDir, "logs");
        String userTmpDir = MiscUtils.pathGlue(baseTmpDir, user_name);
        return MiscUtils.pathGlue(userTmpDir, getDomain());
    }

    public static void startLogging(String toolName, boolean prefixOutputLines) {
        String outputPrefix;
        if (prefixOutputLines) {
            // E.g. "submit(testing)@<host>: ". The domain field is used as is and may be null.
            outputPrefix = toolName + "(" + domain + ")@" + hostname() + ": ";
        } else {
            outputPrefix = "";
        }

        // Set up logging prefix and directory
        setOutputPrefix(outputPrefix);

        // The log flags below go through props(), so the property files are loaded before the Log
        // is built.
        File d = new File(getLogsDir());

        // Set up Log
        setLog(new Log(d, toolName, getLogDetails(), getLogWarnings(), getLogExceptions()));
    }

}
