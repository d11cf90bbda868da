package JPRT.shared.external;

import JPRT.shared.Globals;
import JPRT.shared.MiscUtils;
import JPRT.shared.transported.PlatformID;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * A running of a product, but this class does not deal
 *    with timeouts and local scheduling, it focuses on
 *    running 'make test' (or product) and collecting its
 *    result code.
 */
public class RunTest extends RunEnv {

  /**
   * Script names resolved against Globals.getSelfSbinPath(); jprt_gcore.sh is run from curDir with
   * a pid appended.
   */
  private static final String jprt_test = "jprt_test.sh";
  private static final String jprt_make = "jprt_make.sh";
  private static final String jprt_gcore = "jprt_gcore.sh";

  // Platform of execution
  private final PlatformID platform;

  private final String user;

  private final File curDir;

  private final String logFile;

  /**
   * True runs the test through jprt_make.sh with TESTDIRS; false runs productHome/bin/productName
   * directly through jprt_test.sh.
   */
  private final boolean regressionTest;

  // Current command
  private volatile ExternalCmd currentExternalCmd;

  /**
   * Constructor
   */
  public RunTest(PlatformID platform,
                 String     user,
                 File       curDir,
                 String     logFile,
                 boolean    regressionTest) {

    this.platform = platform;
    this.user = user;
    this.curDir = curDir;
    this.logFile = logFile;
    this.regressionTest = regressionTest;
    this.currentExternalCmd      = null;
  }

  /**
   * Run java product 
   */
  public int run(String       testName, 
                 String       productHome,
                 String       productName, 
                 List<String> javaArgs, 
                 long         timeLimit, 
                 TimerTask    timerTask) {

    // Remove any log file that exists for this test
    File log = new File(logFile);
    // The old log is removed first so the log holds only this run's output.
    if (log.exists()) {
      log.delete();
    }

    // Remove all core dumps in this dir
    List<File> crashDumps = getCoreFiles();
    // Old core files are removed so getCoreFiles() after the run reports only dumps from this run.
    // Failed deletes are ignored.
    for (File f : crashDumps) { f.delete(); }

    // Collect all args
    int    returnCode = 1; // Assume error
    if (curDir.exists()) {

      // Build up the command line
      List<String> args = new ArrayList<String>();
      List<String> argv = new ArrayList<String>();
      argv.add("sh");
      argv.add("-c");
      if (regressionTest) {
        args.add(MiscUtils.pathGlue(Globals.getSelfSbinPath(),jprt_make));
        args.add("JAVA_HOME="+productHome);
        args.add("PRODUCT_HOME="+productHome);
        // The Java arguments are joined and wrapped in double quotes so they reach the make script
        // as one JAVA_ARGS word.
        args.add("JAVA_ARGS=\""+MiscUtils.cmdString(javaArgs)+"\"");
        args.add("TESTDIRS="+testName);
        args.add("JT_HOME="+Globals.getLocalJct(platform));
        argv.add(MiscUtils.cmdString(args));
      }
      else {
        args.add(MiscUtils.pathGlue(Globals.getSelfSbinPath(),jprt_test));
        String binDir  = MiscUtils.pathGlue(productHome,"bin");
        String javaCmd = MiscUtils.pathGlue(binDir,productName);
        args.add(javaCmd);
        // Here each Java argument follows the java command as a separate word.
        args.addAll(javaArgs);
        argv.add(MiscUtils.cmdString(args));
      }
      Globals.detail("Starting test: " + MiscUtils.cmdString(argv));
    
      // Return code and stdout/stderr file
      ExternalCmd cmd = new ExternalCmd(argv,
                                        new File(logFile),
                                        curDir,
                                        envs(platform,null,null,user));
      // Set before the run so kill() and causeCoreDump() from another thread can reach the
      // process; finally clears it.
      currentExternalCmd = cmd;
      try {
        // Run the test
        currentExternalCmd = cmd;
        returnCode = cmd.run(timeLimit,timerTask);
      } catch (IOException ioe) {
          Globals.detail(ioe,"Exception running test: " + MiscUtils.cmdString(argv));
          // An exception always yields a nonzero result, never 0.
          if (returnCode==0) returnCode = 1;
      } catch (java.lang.InterruptedException ie) {
          Globals.detail(ie,"Exception running test: " + MiscUtils.cmdString(argv));
          if (returnCode==0) returnCode = 1;
      } finally { currentExternalCmd = null; }
    }
    else {
        Globals.warning("Could not find directory: " + curDir);
    }

    // Return back result code
    return returnCode;
  }

  /**
   * KILL the currently running test
   */
  public void kill() {
    ExternalCmd cmd = currentExternalCmd;
    if (cmd != null) {
      cmd.kill();
    }
    currentExternalCmd = null;
  }

  /**
   *  Generate a core dump for the command
   */
  public void causeCoreDump() {
    // Only valid while run() is executing; at any other time currentExternalCmd is null and only
    // a warning is given.
    ExternalCmd cmd = currentExternalCmd;
    int pid = (cmd == null) ? -1 : cmd.getPID();
    // A pid of zero or less means no pid is known, so no dump is attempted.
    if (pid <= 0) {
      Globals.warning("Unable to get pid of this process for a crash dump: " + cmd);
    }
    else {
      // Generate the crash dump
      ReturnValue rv = ExternalCmd.evalShell(jprt_gcore + " " + String.valueOf(pid),curDir);
      if (!rv.isOk()) {
        Globals.detail("CT: Crash dump generation returned nonzero value");
      }
    }
  }

  /**
   *  Collect any core dumps
   */
  public List<File> getCoreFiles() {
    // run() uses this list to delete old dumps before each test.
    return MiscUtils.getFileList(curDir,"core",null);
  }

  /**
   *  Collect any hs_err*.log error files
   */
  public List<File> getErrLogs() {
    return MiscUtils.getFileList(curDir,"hs_err",".log");
  }

}
