package JPRT.shared.external;

import JPRT.shared.Globals;
import JPRT.shared.MiscUtils;
import JPRT.shared.transported.BuildFlavorID;
import JPRT.shared.transported.PlatformID;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * A running of a 'gmake', but this class does not deal
 *    with timeouts and local scheduling, it focuses on
 *    running 'gmake' and collecting its result code.
 */
public class RunMake extends RunEnv {

  /**
   * Script name only; run() resolves it against Globals.getSelfSbinPath().
   */
  private static final String jprt_make = "jprt_make.sh";
                                    
  // Platform of execution
  private final PlatformID platform;

  // -boot <value>
  private final String bootPath;

  // JDK import path
  private final String importPath;

  // User to run the make as
  private final String user;

  // Make directory
  private final String makeDir;

  // Log file name
  private final String logFile;

  // Current command
  private volatile ExternalCmd currentExternalCmd;

  /**
   * Constructor
   */
  public RunMake(PlatformID platform,
                 String     bootPath,
                 String     importPath,
                 String     user,
                 String     srcDir,
                 String     makeDir,
                 String     logFile) {
    this.platform      = platform;
    this.bootPath      = bootPath;
    this.importPath    = importPath;
    this.user          = user;
    this.logFile       = logFile;

    // Fold in the srcDir and makeDir together
    this.makeDir = MiscUtils.pathGlue(srcDir, makeDir);
  }

  /**
   * Run  jprt_make.sh
   */
  public int run(String       version,
                 BuildFlavorID buildFlavor,
                 String       archive,
                 long         timeLimit,
                 TimerTask    timerTask) {
    
    // Number of parallel jobs
    final int parallelBuildJobCount = Globals.getParallelBuildJobCount(platform);

    // Build up the command line
    List<String> args = new ArrayList<String>();

    // Get the proper build rule to use
    String buildTarget = "jprt_build_" + buildFlavor.toString();

    // make command line
    args.add(MiscUtils.pathGlue(Globals.getSelfSbinPath(),jprt_make));
    // These VAR=value words reach jprt_make.sh as plain arguments ahead of the target, so the
    // script sees them as make variable settings.
    args.add("JPRT_BUILD_VERSION="+version);
    args.add("JPRT_ARCHIVE_BUNDLE="+archive);
    args.add("JPRT_PARALLEL_COUNT="+parallelBuildJobCount);

    // For solaris 64 bit, set LP64=1
    if ("solaris".equals(platform.getOsName()) && platform.is64()) {
      // Only a 64-bit solaris platform gets LP64 and ARCH_DATA_MODEL; every other platform passes
      // neither.
      args.add("LP64=1");
      args.add("ARCH_DATA_MODEL=64");
    }

    // Set parallel jobs
    args.add("ALT_PARALLEL_COMPILE_JOBS="+parallelBuildJobCount);
    // One job count feeds JPRT_PARALLEL_COUNT, ALT_PARALLEL_COMPILE_JOBS and HOTSPOT_BUILD_JOBS,
    // so the three always agree.
    args.add("HOTSPOT_BUILD_JOBS="+parallelBuildJobCount);

    // Special gnumake environment variables (not explicitly set here)
    //   GNUMAKEFLAGS
    //      MFLAGS
    //      MAKEFLAGS

    // Build target (MUST BE LAST)
    args.add(buildTarget);

    // Make output directory needs to exist
    int    returnCode = 1; // Assume error
    // Without makeDir nothing is started, a warning is logged and run() returns 1.
    File   f = new File(makeDir);
    if (f.exists()) {

      // Build up the command line     
      List<String> argv = new ArrayList<String>();
      // The whole command is joined into one string for sh -c, so shell quoting and expansion
      // apply to every argument.
      argv.add("sh");
      argv.add("-c");
      argv.add(MiscUtils.cmdString(args));
    
      // Make command
      ExternalCmd cmd = new ExternalCmd(argv,
                                        new File(logFile),
                                        new File(makeDir),
                                        envs(platform,bootPath,importPath,user));
      try {
        // Run the command
        currentExternalCmd = cmd;
        // The command is published before it runs so kill() from another thread can reach it;
        // finally clears it on every exit path.
        returnCode = cmd.run(timeLimit,timerTask);
        if (returnCode != 0) {
            Globals.detail("failed: " + MiscUtils.cmdString(args) + " returned " + returnCode);
        }
      } catch (IOException e) {
          // On an IOException or interrupt returnCode keeps its initial 1, so callers see failure.
          Globals.detail(e,"IO Error running " + MiscUtils.cmdString(argv));
      } catch(java.lang.InterruptedException e) {
          Globals.detail(e,"Interrupted Error running " + MiscUtils.cmdString(argv));
      } finally { currentExternalCmd = null; }
    }
    else {
        Globals.warning("Make directory does not exist: " + makeDir);
    }

    // Return back result code
    return returnCode;
  }

  /**
   * KILL the currently running gmake
   */
  public void kill() {
    // Does nothing when no command is running; the field is cleared either way.
    ExternalCmd cmd = currentExternalCmd;
    if (cmd != null) {
      cmd.kill();
    }
    currentExternalCmd = null;
  }


}
