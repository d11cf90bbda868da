/*
 * Describes where a job's sources come from, in one of three forms that the constructors choose
 * between: a primary source tree with a parent tree, a user-supplied bundle, or a plain directory
 * that gets bundled. selection records the directory lists, and the string fields carry that state
 * through transport; initialize rebuilds the lists on the receiving side. Callers then run
 * validate, prepareSources and prepareTestSources, bundleSources and bundleTestSources, and, for
 * sync or integrate jobs on a primary tree, sync, detectConflicts, integrate and webrev. The
 * lock-file methods create, touch, test and delete a file named by the parent tree, running each
 * command through sudo as Globals.user_name.
 */
package JPRT.shared.transported;

import JPRT.shared.Globals;
import JPRT.shared.JobLayout;
import JPRT.shared.JobReporter;
import JPRT.shared.MiscUtils;
import JPRT.shared.StateEnum;
import JPRT.shared.external.ExternalCmd;
import JPRT.shared.external.ReturnValue;
import JPRT.shared.transported.status.JobStatus;
import JPRT.sources.SourceManager;
import JPRT.sources.SourceManagerFactory;
import JPRT.sources.SourceTree;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SourceFiles implements Transportable {

    private static final String transportVer = "1.0";
    /**
     * Starts equal to transportVer; a transported instance receives the sender's value here, which
     * initialize then checks.
     */
    @transport
    private String transportVersion = transportVer;

    //
    // Unique identifier for this source tree.
    // This field is not transported.
    //
    private final String id;

    //
    // Path of the primary source tree and of its parent; both are transported.
    // If primaryPath is non-null then we know that we will create
    // a sibling tree from primaryPath in the parent of primaryParentPath.
    //
    @transport
    private final String primaryPath;
    /**
     * After the primary-tree constructor has run, this is null or the network-qualified path of a
     * parent tree that existed at construction. It is always null when primaryPath is null, and
     * the other constructors leave both fields null.
     */
    @transport
    private final String primaryParentPath;

    //
    // Change transportVer if transported fields are added or removed.
    //

    // These fields must be transported.
    @transport
    private final String sourceBundle;
    /**
     * Network-qualified path of a plain directory supplied by the user. Only the File constructor
     * sets it; no existence check is made until validate calls checkMakeDir.
     */
    @transport
    private final String sourceTree;
    private final String makeDir;
    /**
     * The three flags are fixed at construction. Only the primary-tree constructor can set them
     * true; validate rejects sync or integrate for bundles and plain trees.
     */
    @transport
    private final boolean shouldSync;
    @transport
    private final boolean shouldIntegrate;
    @transport
    private final boolean shouldForce;

    // These fields are transported after being set in selection method.
    @transport
    private boolean needRegTests;
    /**
     * String forms of the directory selections, set only by selection. Their list counterparts are
     * derived from them, so the strings are what survives transport.
     */
    @transport
    private String srcDirs;
    @transport
    private String allDirs;
    @transport
    private String allBundleDirs;

    // These fields are not transported.
    private List<String> srcDirsList;
    /**
     * The list forms stay null until selection or initialize runs. sync, integrate, the tree copy,
     * bundling and toString all read them, so one of those two methods must run first.
     */
    private List<String> allDirsList;
    private List<String> allBundleDirsList;

    /**
     * Called after transport to rebuild the list fields.
     */
    public void initialize() {
        // Fails only when assertions are enabled and the sender used a different transportVer,
        // meaning the set of transported fields may differ.
        assert (transportVersion).equals(transportVer) : "Transport fields have changed";
        // The lists are rebuilt here because they are not transported. This must happen before any
        // method that passes the lists to the source tree or bundling code.
        srcDirsList = MiscUtils.toList(srcDirs);
        allDirsList = MiscUtils.toList(allDirs);
        allBundleDirsList = MiscUtils.toList(allBundleDirs);
    }

    /**
     * SourceFiles constructor, should not be used explicitly.
     */
    public SourceFiles() {
        // Leaves every form unset, so a bare instance reports no source, and getName falls through
        // past the null id. The transported fields are expected to be filled in afterwards,
        // followed by a call to initialize.
        id = null;
        primaryPath = null;
        primaryParentPath = null;
        sourceBundle = null;
        sourceTree = null;
        makeDir = "make";
        shouldSync = false;
        shouldIntegrate = false;
        shouldForce = false;
        srcDirs = null;
        allDirs = null;
        allBundleDirs = null;
        srcDirsList = null;
        allDirsList = null;
        allBundleDirsList = null;
        needRegTests = false;
    }

    /**
     * Resolves the primary tree through the source manager, defaulting to Globals.user_dir when
     * primaryPath is null. The tree is kept only if it exists. The parent is taken from the
     * explicit path, or else from the tree's own parent, and is also kept only if it exists. Both
     * survivors are then rewritten with MiscUtils.networkPath using the host name and system
     * domain. For example, with a null path and an existing working directory whose parent also
     * exists, both fields end up as networkPath results of those two local paths.
     */
    public SourceFiles(String id,
                       String primaryPath,
                       String primaryParentPath,
                       boolean shouldSync,
                       boolean shouldIntegrate,
                       boolean shouldForce,
                       String makeDir) {

        // With no source manager, the arguments are stored exactly as passed: not resolved, not
        // existence-checked and not network-qualified.
        SourceManager wm = SourceManagerFactory.getManager();
        if (wm != null) {
            SourceTree           primary = null;
            SourceTree           primaryParent = null;
            if (primaryPath == null) {
                primary = wm.newSourceTree(Globals.user_dir);
            } else {
                primary = wm.newSourceTree(primaryPath);
            }
            // A missing or unresolvable primary tree also clears the parent. validate(UserID) will
            // then report "No source tree or source bundle provided."
            if (primary != null && primary.exists()) {
                primaryPath = primary.getPath();
            } else {
                primaryPath = null;
                primary = null;
                primaryParentPath = null;
            }
            if (primary != null) {
                if (primaryParentPath == null) {
                    primaryParent = primary.getParent();
                } else {
                    primaryParent = wm.newSourceTree(primaryParentPath);
                }
                if (primaryParent != null && primaryParent.exists()) {
                    primaryParentPath = primaryParent.getPath();
                } else {
                    primaryParentPath = null;
                }
                // The parent is converted only after the existence check, because that check runs
                // against the local path returned by the source tree.
                if (primaryParentPath != null) {
                    primaryParentPath = MiscUtils.networkPath(Globals.hostname(),
                                            Globals.systemDomain(),
                                            primaryParentPath);
                }
            }
            // primaryPath is converted last, because the parent lookup above still needs the local
            // primary tree object.
            if (primaryPath != null) {
                primaryPath = MiscUtils.networkPath(Globals.hostname(),
                                        Globals.systemDomain(),
                                        primaryPath);
            }
        }
        this.id = id;
        this.primaryPath = primaryPath;
        this.primaryParentPath = primaryParentPath;

        sourceBundle = null;
        sourceTree = null;
        this.makeDir = makeDir;
        this.shouldSync = shouldSync;
        this.shouldIntegrate = shouldIntegrate;
        this.shouldForce = shouldForce;
        srcDirs = null;
        allDirs = null;
        allBundleDirs = null;
        srcDirsList = null;
        allDirsList = null;
        allBundleDirsList = null;
        needRegTests = false;
    }

    /**
     * Used for a plain source directory. Only sourceTree is set, rewritten into network form; the
     * sync and integrate flags are forced to false.
     */
    public SourceFiles(String id,
                       File sourceTree,
                       String makeDir) {

        this.id = id;
        this.primaryPath = null;
        this.primaryParentPath = null;
        this.sourceBundle = null;
        this.sourceTree = MiscUtils.networkPath(Globals.hostname(),
                                                Globals.systemDomain(),
                                                sourceTree.getPath());
        this.makeDir = makeDir;
        this.shouldSync = false;
        this.shouldIntegrate = false;
        this.shouldForce = false;
        srcDirs = null;
        allDirs = null;
        allBundleDirs = null;
        srcDirsList = null;
        allDirsList = null;
        allBundleDirsList = null;
        needRegTests = false;
    }

    /**
     * Used for a user-supplied bundle. The path is stored unchanged; validate(UserID) later checks
     * that it exists and that it ends with ExternalCmd.bundleSuffix().
     */
    public SourceFiles(String id, String sourceBundle, String makeDir) {

        this.id = id;
        this.primaryPath = null;
        this.primaryParentPath = null;
        this.sourceBundle = sourceBundle;
        this.sourceTree = null;
        this.makeDir = makeDir;
        this.shouldSync = false;
        this.shouldIntegrate = false;
        this.shouldForce = false;
        srcDirs = null;
        allDirs = null;
        allBundleDirs = null;
        srcDirsList = null;
        allDirsList = null;
        allBundleDirsList = null;
        needRegTests = false;
    }

    // Read the source tree property file in order
    // to have some defaults during client validation.
    public void readProperties() {
        // Branches are tried in the order plain tree, then bundle, then primary tree. In the first
        // two, nothing is read when there is no source manager. When the manager returns no tree,
        // the raw path is used instead.
        if (sourceTree != null) {
            SourceManager wm = SourceManagerFactory.getManager();
            if (wm != null) {
                SourceTree p = wm.newSourceTree(sourceTree);
                if (p != null) {
                    Globals.readSourceTreePropertyFile(new File(p.getPath()), makeDir);
                } else {
                    Globals.readSourceTreePropertyFile(new File(sourceTree), makeDir);
                }
            }
        } else if (sourceBundle != null) {
            SourceManager wm = SourceManagerFactory.getManager();
            if (wm != null) {
                // A bundle carries no tree of its own, so its properties are read from the user's
                // working directory.
                SourceTree p = wm.newSourceTree(Globals.user_dir);
                if (p != null) {
                    Globals.readSourceTreePropertyFile(new File(p.getPath()), makeDir);
                } else {
                    Globals.readSourceTreePropertyFile(new File(Globals.user_dir), makeDir);
                }
            }
        } else {
            if (primaryPath != null) {
                // primaryPath here is already the network-qualified form produced by the
                // constructor.
                Globals.readSourceTreePropertyFile(new File(primaryPath), makeDir);
            }
        }
    }

    /**
     * Returns null when the path is null or when no source manager is available. primary() and
     * primaryParent() return null under exactly those conditions.
     */
    private SourceTree sourcetree(String path) {
        SourceTree p = null;
        if (path != null) {
            SourceManager wm = SourceManagerFactory.getManager();
            if (wm != null) {
                p = wm.newSourceTree(path);
            }
        }
        return p;
    }

    private SourceTree primary() {
        return sourcetree(primaryPath);
    }

    private SourceTree primaryParent() {
        return sourcetree(primaryParentPath);
    }

    /**
     * Records which directories the job covers. Storing both the string and list forms lets the
     * strings travel and the lists be rebuilt by initialize on the other side.
     */
    public void selection(String srcDirs,
                          String allDirs,
                          String allBundleDirs,
                          boolean needRegTests) {
        // Save the list forms and the string forms.
        this.srcDirs = srcDirs;
        this.allDirs = allDirs;
        this.allBundleDirs = allBundleDirs;
        this.srcDirsList = MiscUtils.toList(srcDirs);
        this.allDirsList = MiscUtils.toList(allDirs);
        this.allBundleDirsList = MiscUtils.toList(allBundleDirs);
        this.needRegTests = needRegTests;
    }

    public String getPrimaryPath() {
        return primaryPath;
    }

    public String getPrimaryParentPath() {
        return primaryParentPath;
    }

    public boolean shouldSync() {
        return shouldSync;
    }

    public boolean shouldIntegrate() {
        return shouldIntegrate;
    }

    public boolean shouldForce() {
        return shouldForce;
    }

    /**
     * Each token carries a trailing space. For example, a primary tree with sync and force set
     * yields "SYNC FORCE ". With nothing set, the result is the empty string.
     */
    public String getFlags() {
        String str = "";
        if (shouldSync) {
            str += "SYNC ";
        }
        if (shouldIntegrate) {
            str += "INTEGRATE ";
        }
        if (shouldForce) {
            str += "FORCE ";
        }
        if (sourceBundle != null) {
            str += "-sourcebundle ";
        }
        if (sourceTree != null) {
            str += "-sourcetree ";
        }
        return str;
    }

    /**
     * Only the primary form bundles anything here: it bundles the job's copied tree under the
     * layout's source bundle prefix. For a supplied bundle or a plain tree, prepareSources has
     * already placed the bundle, so the method returns true. With no form set, it returns false.
     */
    public boolean bundleSources(JobStatus job)
            throws IOException, InterruptedException {
        boolean retVal = false;

        if (primaryPath != null) {
            JobLayout layout = new JobLayout(job.getJobID());
            String bundlePrefix = layout.srcBundlePrefix();
            SourceTree ws = jobSourceTree(job);
            // The include list comes from the job tree, restricted to allBundleDirsList. The
            // exclude list is built against the same tree. Both file names carry the bundle
            // prefix, so they sit beside the job's bundle.
            File nameList = ws.getIncludeList(bundlePrefix + "_Ifilelist.txt", allBundleDirsList);
            File exclList = MiscUtils.makeExcludeListFile(bundlePrefix + "_Xfilelist.txt", new File(ws.getPath()), allBundleDirsList);
            ReturnValue rv;

            // Bundle the job's source tree.
            rv = ExternalCmd.bundle(ws.getPath(), bundlePrefix, nameList, exclList, false);
            retVal = rv.isOk();
        } else {
            if (sourceBundle != null) {
                retVal = true;
            } else if (sourceTree != null) {
                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Returns true without doing any work when the job needs no regression tests. For a primary
     * tree, it bundles the job tree's "test" subdirectory with no include or exclude lists. For
     * the other two forms, prepareTestSources has already produced the bundle.
     */
    public boolean bundleTestSources(JobStatus job)
            throws IOException, InterruptedException {
        boolean retVal = false;

        if (needRegTests) {
            if (primaryPath != null) {
                JobLayout layout = new JobLayout(job.getJobID());
                String bundlePrefix = layout.testBundlePrefix();
                SourceTree ws = jobSourceTree(job);
                ReturnValue rv;

                // Bundle the test directory of the job's source tree.
                rv = ExternalCmd.bundle(MiscUtils.pathGlue(ws.getPath(), "test"),
                        bundlePrefix, null, null, false);
                retVal = rv.isOk();
            } else if (sourceBundle != null) {
                retVal = true;
            } else if (sourceTree != null) {
                retVal = true;
            }
        } else {
            retVal = true;
        }
        return retVal;
    }

    @Override
    public String toString() {
        // The primary path takes precedence over the bundle, and the bundle over the plain tree.
        // When no form is set, the result is the empty string.
        String s = "";

        if (primaryPath != null) {
            s = primaryPath;
        } else if (sourceBundle != null) {
            s = sourceBundle + " (user supplied source bundle)";
        } else if (sourceTree != null) {
            // allBundleDirsList is null until selection or initialize has run.
            s = sourceTree + " (bundling subdirs: " + MiscUtils.cmdString(allBundleDirsList) + ")";
        }
        return s;
    }

    /**
     * An explicit id always wins. Otherwise the name comes from the first form that is set: the
     * primary tree's own name, the bundle's basename, or the basename of the plain tree's unique
     * path. With nothing set, the result is null.
     */
    public String getName() {
        String name = null;

        if (id != null) {
            return id;
        } else if (primaryPath != null) {
            name = primary().getName();
        } else if (sourceBundle != null) {
            name = MiscUtils.getBasename(sourceBundle);
        } else if (sourceTree != null) {
            name = MiscUtils.getBasename(MiscUtils.uniquePath(sourceTree));
        }
        return name;
    }

    /**
     * Returns null on success, or an error message. A primary tree is copied, limited to
     * srcDirsList and with the parent passed along, into the job's source tree directory. A
     * supplied bundle is copied to the layout's source bundle prefix plus the bundle suffix. A
     * plain tree is first bundled under tempDir and then copied to that same job path.
     */
    public String prepareSources(String tempDir, JobLayout layout) {
        String msg = null;

        String bundlePrefix = layout.srcBundlePrefix();
        String suffix = ExternalCmd.bundleSuffix();
        String jobSrcBundle = bundlePrefix + suffix;

        if (primaryPath != null) {
            // Use primaryPath to find primaryParent and then create sibling source tree.
            Globals.message("Creating sibling source tree from: " + primaryPath);
            try {
                SourceTree p = primaryParent();
                // Any nonzero return from copy counts as failure; details go to layout.copyLog().
                if (primary().copy(p, srcDirsList, jobSourceTree(layout), layout.copyLog()) != 0) {
                    msg = "Cannot create child source tree, see: " + layout.copyLog();
                }
            } catch (IOException e) {
                Globals.warning(e, "IOException during source tree copy");
                msg = "Cannot copy source tree to " + jobSourceTree(layout).getPath() + ", see log file " + layout.copyLog();
            } catch (InterruptedException e) {
                Globals.warning(e, "InterruptedException during source tree copy");
                msg = "Cannot copy source tree to " + jobSourceTree(layout).getPath() + ", see log file " + layout.copyLog();
            }
        } else {
            if (sourceBundle != null) {
                // Copy the user supplied bundle to the job area.
                Globals.message("Copying supplied source bundle from: " + sourceBundle);
                ReturnValue rv = ExternalCmd.cp("", sourceBundle, jobSrcBundle);
                if (!rv.isOk()) {
                    msg = "Copy of source bundle failed: " + rv.toString();
                }
            } else if (sourceTree != null) {
                // Bundle the source tree into tempDir/streeBundle
                Globals.message("Creating source bundle from source tree from: " + sourceTree);
                // The temporary bundle is named from tempDir and "streeBundle", and the list files
                // sit next to it in tempDir.
                String tmpBundlePrefix = MiscUtils.pathGlue(tempDir, "streeBundle");
                // Unlike bundleSources, the include list is built by MiscUtils from
                // allBundleDirsList rather than by the source tree.
                File nameList = MiscUtils.makeListFile(MiscUtils.pathGlue(tempDir, "Ifilelist.txt"), allBundleDirsList);
                File exclList = MiscUtils.makeExcludeListFile(MiscUtils.pathGlue(tempDir, "Xfilelist.txt"), new File(sourceTree), allBundleDirsList);
                ReturnValue rv = ExternalCmd.bundle(sourceTree, tmpBundlePrefix, nameList, exclList, true);
                if (rv.isOk()) {
                    // Copy the temporary source bundle to the job dir as an src bundle.
                    Globals.message("cp " + tmpBundlePrefix + suffix + " " + jobSrcBundle);
                    rv = ExternalCmd.cp("", tmpBundlePrefix + suffix, jobSrcBundle);
                    if (!rv.isOk()) {
                        msg = "Copy of source tree bundle failed: " + rv.toString();
                    }
                    // The temporary bundle is removed whether or not the copy succeeded.
                    ExternalCmd.rmfile(tmpBundlePrefix + suffix);
                } else {
                    msg = "Cannot bundle source from source tree: " + rv.toString();
                }
            }
        }
        return msg;
    }

    /**
     * A supplied test bundle takes precedence over a test tree. When neither is given, a
     * primary-tree job gets null, because bundleTestSources later bundles the job tree's "test"
     * directory; any other job gets an error.
     */
    public String prepareTestSources(String tempDir,
            JobLayout layout,
            String testBundle,
            String testTree) {
        String msg = null;
        ReturnValue rv;

        String suffix = ExternalCmd.bundleSuffix();
        String testBundlePrefix = layout.testBundlePrefix();
        String jobTestBundle = testBundlePrefix + suffix;

        if (testBundle != null) {
            // Copy the user supplied bundle to the job area.
            Globals.message("Copying supplied test source bundle from: " + testBundle);
            rv = ExternalCmd.cp("", testBundle, jobTestBundle);
            if (!rv.isOk()) {
                msg = "Copy of test source bundle failed: " + rv.toString();
            }
        } else if (testTree != null) {
            // Bundle the test tree into tempDir/streeTestBundle
            Globals.message("Creating test source bundle from source tree from: " + testTree);
            String tmpBundlePrefix = MiscUtils.pathGlue(tempDir, "streeTestBundle");
            // Null directory lists are passed, so these list files are not built from
            // allBundleDirsList as in prepareSources.
            File nameList = MiscUtils.makeListFile(MiscUtils.pathGlue(tempDir, "Ifilelist.txt"), null);
            File exclList = MiscUtils.makeExcludeListFile(MiscUtils.pathGlue(tempDir, "Xfilelist.txt"), new File(testTree), null);
            rv = ExternalCmd.bundle(testTree, tmpBundlePrefix, nameList, exclList, true);
            if (rv.isOk()) {
                // Copy the temporary test source bundle to the job dir as a test bundle.
                Globals.message("cp " + tmpBundlePrefix + suffix + " " + jobTestBundle);
                rv = ExternalCmd.cp("", tmpBundlePrefix + suffix, jobTestBundle);
                if (!rv.isOk()) {
                    msg = "Copy of test source tree bundle failed: " + rv.toString();
                } else {
                    // Here the temporary bundle is removed only after a successful copy; on
                    // failure it stays in tempDir.
                    ExternalCmd.rmfile(tmpBundlePrefix + suffix);
                }
            } else {
                msg = "Cannot bundle test source from source tree: " + rv.toString();
            }
        } else {
            if (primaryPath == null) {
                msg = "No test bundle provided. Need test explicit test bundle or test tree.";
            }
        }
        return msg;
    }

    // Make sure that the given path exists.
    private boolean pathExists(String path) {
        boolean exist = false;

        if (path != null) {
            File f = new File(path);
            exist = f.exists();
        }
        return exist;
    }

    // Returns null on success, otherwise an error message.
    public String validate(UserID userId) {
        // Checks run in the same precedence as the forms: bundle, then plain tree, then primary
        // tree. The first failing check supplies the message. For a primary tree, checkMakeDir is
        // reached only in the sync or integrate branch. For example, with integrate set, sync
        // unset, a parent present and permission granted, the result is "Cannot request
        // integration without sync."
        String msg = null;

        if (sourceBundle != null) {
            if (shouldIntegrate || shouldSync) {
                msg = "Cannot sync or integrate when supplying source bundles";
            } else if (!pathExists(sourceBundle)) {
                msg = "Source bundle does not exist: " + sourceBundle;
            } else if (!sourceBundle.endsWith(ExternalCmd.bundleSuffix())) {
                msg = "Source bundle does not end with: " + ExternalCmd.bundleSuffix();
            }
        } else if (sourceTree != null) {
            if (shouldIntegrate || shouldSync) {
                msg = "Cannot sync or integrate when supplying source trees";
            } else {
                msg = MiscUtils.checkMakeDir(sourceTree, makeDir);
            }
        } else {
            SourceManager wm = SourceManagerFactory.getManager();
            if (wm == null) {
                msg = "No source tree manager (teamware or SCM) found.";
            } else if (!(primaryPath != null)) {
                msg = "No source tree or source bundle provided.";
            } else if (shouldSync || shouldIntegrate) {
                if (primaryParentPath == null) {
                    msg = "Sync or Integrate needed but no parent source tree available.";
                } else if (primaryParent().canIntegrate(userId) != 0) {
                    msg = "User: " + userId.toString() + " does not have permission to modify"
                            + " the target parent source tree: " + primaryParentPath;
                } else if (shouldIntegrate && !shouldSync) {
                    msg = "Cannot request integration without sync.";
                } else {
                    msg = MiscUtils.checkMakeDir(primaryPath, makeDir);
                }
            }
        }
        return msg;
    }

    // Returns null on success, otherwise an error message.
    public String validate(JobStatus job) {
        // Does nothing for jobs that neither sync nor integrate. Otherwise it checks, in order,
        // that the parent is set, that its path is reachable from this machine, and that the
        // lock-file test write succeeds.
        String msg = null;

        if (shouldIntegrate || shouldSync) {
            if (primaryParentPath == null) {
                msg = "No parent source tree available for integration or sync.";
            } else if (!pathExists(primaryParentPath)) {
                msg = "Cannot access parent source tree: "
                        + primaryParentPath + ".\n "
                        + "Try using the -parent option and supplying a path to the parent "
                        + "source tree that can be accessed from other machines on the network.";
            } else if (!lockFileTest(job)) {
                msg = "Could not obtain write access to the parent directory.\n"
                    + "Please add global write permissions to that directory "
                    + "by user " + Globals.user_name + " on machine " + Globals.hostname() + " and then resubmit.";
            }
        }
        return msg;
    }

    /**
     * The job's own tree lives at layout.sourceTreeDir(); it is created by prepareSources for
     * primary-tree jobs.
     */
    private SourceTree jobSourceTree(JobLayout layout) {
        return sourcetree(layout.sourceTreeDir());
    }

    private SourceTree jobSourceTree(JobStatus job) {
        JobLayout layout = new JobLayout(job.getJobID());
        return jobSourceTree(layout);
    }

    /**
     * Only primary-tree jobs have a job source tree; every other form returns null.
     */
    public String jobSource(JobStatus job) {
        String p = null;
        if (primaryPath != null) {
            p = jobSourceTree(job).getPath();
        }
        return p;
    }

    public String conflictFile(JobStatus job) {
        String p = null;
        if (primaryPath != null) {
            p = jobSourceTree(job).conflictFile();
        }
        return p;
    }

    /**
     * Applies only when a baseline pattern is configured and the parent's unique or plain path
     * matches it in full, since Pattern.matches must match the whole string. Each check pattern
     * then only needs to occur somewhere in the comment. The first missing pattern ends the loop
     * and is named in the message. For example, with the patterns "Reviewed-by:" and "Summary:"
     * and a comment containing only the first, the message names "Summary:".
     */
    public String validateIntegrationComment(String comment) {
        String msg = null;

        String baselinePattern = Globals.getBaselinePattern();
        if (baselinePattern != null) {
            SourceTree p = primaryParent();
            if (Pattern.matches(baselinePattern, p.getUniquePath())
                    || Pattern.matches(baselinePattern, p.getPath())) {
                List<String> list = Globals.getCommentCheckPatterns();
                if (list != null && list.size() > 0) {
                    for (String pattern : list) {
                        Pattern p1 = Pattern.compile(pattern);
                        Matcher m = p1.matcher(comment);
                        if (!m.find()) {
                            // We didn't find one of the patterns we were looking for.
                            String integrationFormat = Globals.getIntegrationMessageFormat();
                            msg = "Couldn't find the pattern '" + pattern + "'"
                                + " inside your integration comment of:\n" + comment + "\n\n"
                                + "Did you follow the integration message format?\n"
                                + "Your comment should look like:\n\n" + integrationFormat + "\n";
                            break;
                        }
                    }
                }
            }
        }
        return msg;
    }

    /**
     * Deletes any earlier sync log first, so the log holds only this run. Returns 0 without acting
     * when sync was not requested; otherwise it returns the source tree's sync result.
     */
    public int sync(JobStatus job) throws IOException, InterruptedException {
        int rc = 0;
        if (shouldSync) {
            JobLayout layout = new JobLayout(job.getJobID());
            File logFile = new File(layout.syncLog());
            logFile.delete();
            rc = jobSourceTree(layout).sync(job.getUser(), srcDirsList, allDirsList, layout.syncLog());
        }
        return rc;
    }

    /**
     * The writer opens in append mode, so any content already in the comment file is kept and this
     * block is added after it. Write failures are only logged, and the file is returned either
     * way.
     */
    private File createIntegrationComment(JobStatus job)
            throws IOException, InterruptedException {
        JobLayout  layout = new JobLayout(job.getJobID());
        File commentFile  = new File(layout.integrationComment());
        String userComment = job.getUserComment(true);
        String jobSummary = (new JobReporter(job)).jobStatusSummary();

        BufferedWriter buf = null;
        try {
            buf = new BufferedWriter(new FileWriter(commentFile, true));
            buf.write("\n");
            buf.write("---------------------------------------------------------\n");
            buf.write(jobSummary);
            buf.write("---------------------------------------------------------\n");
            buf.write(userComment, 0, userComment.length());
            buf.write("\n");
            buf.write("---------------------------------------------------------\n");
            buf.flush();
        } catch (IOException e) {
            Globals.warning(e, "IOException cannot write comment file: " + layout.integrationComment());
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    Globals.detail(e, "IOException closing comment file: " + layout.integrationComment());
                }
            }
        }
        return commentFile;
    }

    /**
     * The comment file must be written before integrate runs, because it is passed along with the
     * integration log and the freeze-point file.
     */
    public int integrate(JobStatus job) throws IOException, InterruptedException {
        int rc = 0;

        if (shouldIntegrate) {
            JobLayout layout = new JobLayout(job.getJobID());
            File commentFile = createIntegrationComment(job);
            rc = jobSourceTree(layout).integrate(job.getUser(), commentFile,
                        srcDirsList, layout.integrationLog(), layout.freezePointFile());
        }

        return rc;
    }

    /**
     * Returns true without acting unless sync was requested. Otherwise it runs "webrev -l" in the
     * job tree, moves the resulting "webrev" directory to layout.webrevDir(), and returns whether
     * the command succeeded.
     */
    public boolean webrev(JobStatus job) throws IOException, InterruptedException {
        boolean result = true;

        if (shouldSync) {
            JobLayout layout = new JobLayout(job.getJobID());
            File workingDirectory = new File(jobSourceTree(layout).getPath());

            // Work around automount issues by touching the parent source tree path.
            MiscUtils.automountWorkaroundHack(new File(primaryParentPath));

            // The command runs with the job tree as its working directory, which is why the output
            // is then looked for in that tree's "webrev" subdirectory.
            ReturnValue rv = ExternalCmd.eval("webrev -l ", workingDirectory);

            if (!rv.isOk()) {
                result = false;
            } else {
                File webrevDir = new File(workingDirectory, "webrev");
                ExternalCmd.mvdir(webrevDir.getPath(), layout.webrevDir());
                result = true;
            }
        }

        return result;
    }

    /**
     * The jobs list is walked in order, and only entries before this job are compared. Entries
     * that do not integrate, or that were killed, are skipped, and so are those targeting a
     * different parent. Finally the job tree is checked against the parent itself. A nonzero total
     * sends a conflicts warning; a missing parent sends a no-parent warning instead.
     */
    public void detectConflicts(JobStatus job, List<JobStatus> jobs)
            throws IOException, InterruptedException {
        assert (shouldIntegrate || shouldSync) : "Detecting conflicts for non-integrate non-sync job";

        JobLayout layout = new JobLayout(job.getJobID());
        int hasConflicts = 0;
        SourceTree sourcetree = jobSourceTree(layout);
        SourceTree p = primaryParent();

        if (p != null) {
            // Check for conflicts against every integrating job ahead of us in the list
            // that goes to the same parent.
            // NB: Other jobs are not required to be in the running state.
            for (JobStatus jobAheadOfUs : jobs) {

                // If this job is not in the list at all, every entry is compared.
                if (jobAheadOfUs.getJobID().equals(job.getJobID())) {
                    // Only look at the jobs ahead of us in the list.
                    break;
                }

                if (!jobAheadOfUs.shouldIntegrate()
                        || jobAheadOfUs.getState().equals(StateEnum.KILLED)) {
                    continue;
                }

                String oparent = jobAheadOfUs.getSourceFiles().getPrimaryParentPath();
                if (oparent != null) {
                    SourceTree op = sourcetree(oparent);
                    if (op != null && op.equals(p)) {
                        // Jobs are going to the same parent, so might have conflicts.
                        Globals.detail("Job " + job.getJobID() + " checking conflicts with job " + jobAheadOfUs.getJobID());
                        JobLayout oldLayout = new JobLayout(jobAheadOfUs.getJobID());
                        SourceTree jobSourceTree = jobSourceTree(oldLayout);
                        // Each nonzero result adds to the total, and every check uses this job's
                        // conflict log.
                        hasConflicts += sourcetree.checkForConflicts(jobSourceTree,
                                job.getUser(), srcDirsList, layout.conflictLog());
                    }
                }
            }
            Globals.detail("Job " + job.getJobID() + " checking conflicts with parent source tree " + primaryParentPath);
            hasConflicts += sourcetree.checkForConflicts(p,
                    job.getUser(), srcDirsList, layout.conflictLog());
            if (hasConflicts != 0) {
                job.emailConflictsWarning();
            }
        } else {
            job.emailNoParentWarning();
        }
    }

    // Run the given command as Globals.user_name, each argument passed as is.
    private static boolean runAsUser(String... command) {
        // Builds "sudo -u <Globals.user_name>" followed by the arguments and starts it with
        // ProcessBuilder, so no shell parses the arguments. Success means the exit code is 0.
        // Start or read failures and interrupts return false.
        List<String> args = new ArrayList<String>();
        args.add("sudo");
        args.add("-u");
        args.add(Globals.user_name);
        for (String arg : command) {
            args.add(arg);
        }
        ProcessBuilder pb = new ProcessBuilder(args);
        pb.redirectErrorStream(true);
        try {
            Process proc = pb.start();
            // Closing stdin gives the child an immediate end of input instead of leaving it
            // waiting for data.
            proc.getOutputStream().close();
            InputStream in = proc.getInputStream();
            try {
                byte[] buffer = new byte[1024];
                // Output is merged with stderr and drained, so the child cannot block on a full
                // pipe before waitFor returns.
                while (in.read(buffer) != -1) {
                    // discard output
                }
            } finally {
                in.close();
            }
            return proc.waitFor() == 0;
        } catch (IOException e) {
            Globals.detail(e, "IOException running: " + args);
            return false;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that was cleared when InterruptedException was thrown,
            // so callers can still see it.
            Thread.currentThread().interrupt();
            Globals.detail(e, "InterruptedException running: " + args);
            return false;
        }
    }

    /**
     * "--" ends option parsing, so a lock file name beginning with "-" is treated as a file.
     * Returns false when there is no parent tree.
     */
    public boolean lockFileCreate() {
        boolean results = false; // assume it failed

        if (primaryParentPath != null) {
            String filename = primaryParent().lockFile();
            results = runAsUser("touch", "--", filename);
        }
        return results;
    }

    /**
     * Runs the same touch as lockFileCreate. Refreshing the modification time is what keeps
     * lockFileAge low and lockFileStale false.
     */
    public boolean lockFileTouch() {
        boolean results = false; // assume it failed

        if (primaryParentPath != null) {
            String filename = primaryParent().lockFile();
            results = runAsUser("touch", "--", filename);
        }
        return results;
    }

    /**
     * With -f, rm also succeeds when the lock file is already gone.
     */
    public boolean lockFileDelete() {
        boolean results = false; // assume it failed

        if (primaryParentPath != null) {
            String filename = primaryParent().lockFile();
            results = runAsUser("rm", "-f", "--", filename);
        }
        return results;
    }

    private boolean lockFileTest(JobStatus job) {
        boolean results = false; // assume it failed

        if (primaryParentPath != null) {
            // The job id is appended, so the test writes its own file and leaves the shared lock
            // file untouched; the test file is removed again.
            String filename = primaryParent().lockFile() + "-" + job.getJobID().toString();
            // The result reflects only the touch; the outcome of the removal is ignored.
            results = runAsUser("touch", "--", filename);
            runAsUser("rm", "-f", "--", filename);
        }
        return results;
    }

    // Return age of lock-file in seconds
    public long lockFileAge() {
        // Integer division truncates the age, so a file last modified 90,500 ms ago yields 90. A
        // missing file gives lastModified 0, which lockFileStale guards against.
        File file = new File(primaryParent().lockFile());
        long lastModTime = file.lastModified();
        long currentTime = System.currentTimeMillis();
        return (currentTime - lastModTime) / 1000L;
    }

    // Return true if older than timeout-seconds
    public boolean lockFileStale(long timeout) {
        File file = new File(primaryParent().lockFile());
        // A missing lock file is never stale. For example, with a timeout of 60 and an age of 90,
        // the result is true.
        return ((file.lastModified() != 0) && (lockFileAge() > timeout));
    }
}
