package JPRT.shared;

import JPRT.shared.external.ExternalCmd;
import JPRT.shared.transported.BuildTargetID;
import JPRT.shared.transported.TestTargetID;

/**
 * This class represents the layout of one job directory.
 */
public class DirectoryLayout {

  private final static String binBundleSuffix  =   ".zip";
  private final static String srcDirName       =   "source";
  private final static String logsDirName      =   "logs";
  private final static String bundleDirName    =   "bundles";
  private final static String testProductDirName = "testproduct";
  private final static String testCrashDir     =   "crashes";

  private final static String sourceTreeDirName = "sourcetree";

  private final static String webrevDirName = "webrev";

  // Prefixes for things in bundle area
  private final static String srcBundlePrefixName  = "source";
  private final static String testBundlePrefixName = "regTests";

  // Various status files.
  private final static String startFile   = "JobStartStatus.xml";
  private final static String currentFile = "JobCurrentStatus.xml";
  private final static String finishFile  = "JobFinishStatus.xml";
  private final static String integrationComment = "integrationComment.txt";
  private final static String emailStatusFile = "JobEmail.txt";
  private final static String freezePointFile = "freezePointFile.data";

  // Log suffix. For things in the logs dir.
  private final static String logSuffix    = ".log";

  // Log file names. For things in the logs dir.
  private final static String jobLogName   = "job.log";
  private final static String buildLogName = "build.log";
  private final static String testLogName  = "test.log";
  private final static String webrevLogName = "webrev.log";
  private final static String copyLogName  = "copy.log";
  private final static String conflictLogName = "conflict.log";
  private final static String syncLogName  = "sync.log";
  private final static String integrationLogName = "integration.log";
  private final static String crLogName    = "cr.log";

  private final String rootDirectory;

  /**
   * Creates a directory layout for a job.
   *
   * @param rootDirectory The directory in which the JPRT job will be run.
   */
  public DirectoryLayout(final String rootDirectory) {
    assert rootDirectory != null : "LocalLayout rootDirectory cannot be null";
    // The root is normalized once here, so every path derived below starts with the same form. The
    // assert only runs with assertions enabled.
    this.rootDirectory = MiscUtils.cleanupPath(rootDirectory);
  }

  /**
   * The job absolute directory location.
   *
   * @return The job absolute directory location.
   */
  public String getRootDirectory() {
    return rootDirectory;
  }

  /**
   * The directory that contains job logs.
   *
   * @return The directory that contains job logs.
   */
  public String logsDir() {
    return MiscUtils.pathGlue(getRootDirectory(), logsDirName);
  }

  /**
   * The directory that contains bundles.
   *
   * @return The directory that contains bundles.
   */
  public String bundleDir() {
    return MiscUtils.pathGlue(getRootDirectory(), bundleDirName);
  }

  /**
   * Recreates the job root directory along with its logs and bundles directories.
   */
  public void prepSpace() {
    // Removes the whole previous job directory first, so earlier logs, bundles and status files
    // are lost. The logs and bundles directories are created after their parent root.
    ExternalCmd.rmdir(getRootDirectory());
    ExternalCmd.mkdir(getRootDirectory());
    ExternalCmd.mkdir(logsDir());
    ExternalCmd.mkdir(bundleDir());
  }


  /**
   * Absolute path of a logfile with the given name.
   *
   * @param logName The name of the log file (usually the same as the field).
   * @return The absolute path of the log file.
   */
  private String logFile(final String logName) {
    // Log files always sit directly in the logs directory under the root.
    return MiscUtils.pathGlue(logsDir(), logName);
  }

  // Bundles

    /**
     * The destination path in which to put the binary bundle, inside the
     * bundles directory.
     *
     * @param target the specific build target this binary bundle came from
     * @return The absolute path of the output binary zip
     */
  public String binBundle(final BuildTargetID target) {
    // The bundle name is the target's string form plus ".zip", inside the bundles directory.
    return MiscUtils.pathGlue(bundleDir(), target.toString() + binBundleSuffix);
  }
  
  // Test image

  /**
   * The directory from which the local test was run.
   *
   * @return The directory from which the local test was run.
   */
  public String testProductDir() {
      return MiscUtils.pathGlue(getRootDirectory(), testProductDirName);
  }

  // Test crash output
  public String crashDir() {
      return MiscUtils.pathGlue(getRootDirectory(), testCrashDir);
  }
  
  // Source tree

  /**
   * The exploded src bundle directory (target for unzipping). On Windows the
   * root part of the path is shortened so the result stays within the
   * length limit.
   */
  public String srcDir() {
      // Windows: reduce overly long length of src work path issue
      final String root = getRootDirectory();
      String dir = MiscUtils.pathGlue(root, srcDirName);
      if (Globals.windows) {
          // On Windows the whole source path, root included, is held to 55 characters.
          final int windowsRootLimit = 55;
          if (dir.length() > windowsRootLimit) {
              Globals.warning("Windows root > " + windowsRootLimit + " chars: " + dir);
              // The root is cut by the excess. For example, a 70-character dir is 15 over, so a
              // 63-character root becomes 48 characters before "source" is glued back on. The
              // result is no longer under getRootDirectory.
              int newlen = root.length() - (dir.length() - windowsRootLimit);
              dir = MiscUtils.pathGlue(root.substring(0, newlen), srcDirName);
              Globals.detail("Windows root changed to: " + dir);
          }
      }
      return dir;
  }

  // Test source tree
  public String testSrcDir() {
      // Built from srcDir, so this path also gets the Windows shortening.
      return MiscUtils.pathGlue(srcDir(), "test");
  }

  // Source tree directory
  public String sourceTreeDir() {
    return MiscUtils.pathGlue(getRootDirectory(), sourceTreeDirName);
  }

  public String webrevDir() {
    return MiscUtils.pathGlue(getRootDirectory(), webrevDirName);
  }

  // Bundles naming

  public String srcBundlePrefix() {
    // These are path prefixes without a suffix, placed in the bundles directory.
    return MiscUtils.pathGlue(bundleDir(), srcBundlePrefixName);
  }

  public String testBundlePrefix() {
    return MiscUtils.pathGlue(bundleDir(), testBundlePrefixName);
  }

  // Status files

  /**
   * Name of file with the text of the user's integration comment.
   *
   * @return Name of file with the text of the user's integration comment.
   */
  public String integrationComment() {
    // Status and comment files sit in the root itself rather than the logs directory, so prepSpace
    // removes them too.
    return MiscUtils.pathGlue(rootDirectory, integrationComment);
  }
  
  /**
   * Name of file with the job overall timing and status.
   *
   * @return Name of file with the start text of the job as xml.
   */
  public String startStatusFile() {
    return MiscUtils.pathGlue(rootDirectory, startFile);
  }
  
  /**
   * Name of file with the text of the current running job information.
   *
   * @return Name of file with the text of the current running job information.
   */
  public String currentStatusFile() {
    return MiscUtils.pathGlue(rootDirectory, currentFile);
  }
  
  /**
   * Name of file with the job overall timing and status.
   *
   * @return Name of file with the finish text of the job as xml.
   */
  public String finishStatusFile() {
    return MiscUtils.pathGlue(rootDirectory, finishFile);
  }

  public String freezePointFile() {
    return MiscUtils.pathGlue(rootDirectory, freezePointFile);
  }
  /**
   * Name of file with the text of the email report.
   *
   * @return Name of file with the text of the email report.
   */
  public String emailStatusFile() {
    return MiscUtils.pathGlue(rootDirectory, emailStatusFile);
  }
  
  // Logs

  /**
   * The absolute log file name for test results output from a test target.
   *
   * @param target The test target.
   * @return The absolute test output log file.
   */
  public String testLog(final TestTargetID target) {
    // Named after the target, so each test target gets its own log, for example
    // logs/<target>-test.log.
    return logFile(target.toString() + "-" + testLogName);
  }

  /**
   * The absolute log file name for build output from a build target.
   *
   * @param target The build target that this buildlog was generated from.
   * @return The absolute build log file name for this build target.
   */
  public String buildLog(final BuildTargetID target) {
    // Named after the target, so each build target gets its own build log in the logs directory.
    return logFile(target.toString() + "-" + buildLogName);
  }

  /**
   * The absolute log file for overall (non-build, non-test) job output.
   *
   * @return The absolute job log file.
   */
  public String jobLog() {
    return logFile(jobLogName);
  }

  /**
   * The absolute log file for webrev output.
   *
   * @return The absolute webrev log file.
   */
  public String webrevLog() {
    return logFile(webrevLogName);
  }
    
  /**
   * The absolute log file for integration output.
   *
   * @return The absolute integration log file.
   */
  public String integrationLog() {
    return logFile(integrationLogName);
  }

  /**
   * The absolute log file for copy output.
   *
   * @return The absolute copy log file.
   */
  public String copyLog() {
    return logFile(copyLogName);
  }

  /**
   * The absolute log file for sync output.
   *
   * @return The absolute sync log file.
   */
  public String syncLog() {
    return logFile(syncLogName);
  }

  /**
   * The absolute log file for conflict output.
   *
   * @return The absolute conflict log file.
   */
  public String conflictLog() {
    return logFile(conflictLogName);
  }

  /**
   * The absolute log file for 'cr' output.
   *
   * @return The absolute cr log file.
   */
  public String crLog() {
      return logFile(crLogName);
  }
}
