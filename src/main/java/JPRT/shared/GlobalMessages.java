package JPRT.shared;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This class does all of the out putting of messages at various levels
 * and to various streams/loggers.
 */
public class GlobalMessages  {
  /**
   * Any value of the "debug" system property, even an empty one, turns debug on. Debug also sets
   * the defaults for all three print switches.
   */
  private static final boolean debug = (System.getProperty("debug") != null);
  // Switches for output
  private static boolean printDetails    = debug;
  private static boolean printExceptions = debug;
  private static boolean printWarnings   = debug;

  // Various streams to output to.
  private static final PrintStream err  = System.err;
  private static final PrintStream out  = System.out;
  private static Log log;
  private static String outputPrefix = "";

  /**
   * Debugging messages. Only printed if debug flag passed.
   *
   * @param message The message to print.
   */
  protected static void debugMessage(final String message) {
    if (debug) {
      stdout("DEBUG: " + message);
    }
  }

  /**
   * Sets the log file that all this output message instance will write to.
   *
   * @param l The logfile for this session.
   */
  public static void setLog(final Log l) {
    log = l;
    // The argument must not be null, because getFileName is called even when debug is off.
    debugMessage("Log file: " + l.getFileName());
  }

  /**
   * Passes the job log file on to the current log, if any.
   *
   * @param f The jobLogfile for this session.
   */
  public static void setJobLogfile(final File f) {
    if (log != null) {
      log.setJobLogfile(f);
    }
  }

  /**
   * Prints an detailed (usually debugging/tracing) message to the log and
   * error stream. Does NOT affect program exit code.
   * @param str The message to print.
   */
  public static void detail(final String str) {
    detail(null, str);
  }

  /**
   * Like the above, but if the first argument is non-null,
   * also prints out cause of condition and stack trace for
   * exceptions thrown.
   *
   * @param e An exception that caused the error.
   * @param str The error string message.
   */
  public static void detail(final Throwable e, final String str) {
    if (printDetails) {
      stderr("DETAIL: ", e, str);
    }
    // Reading log once into a local keeps a concurrent flush, which sets log to null, from causing
    // a failure between the check and the use.
    final Log x = log;
    if (x != null) {
      if (e != null) {
        x.exception(e);
      }
      x.detail(str);
    }
  }

  /**
   * Prints a non-recoverable fatal message, then throws a JprtException.
   *
   * @param str The fatal message to print.
   */
  public static void fatal(final String str) {
    fatal(null, str);
  }

  /**
   * Prints a non-recoverable fatal message, then throws a JprtException. The
   * first argument is an exception, whose stack traceback should also be
   * printed to the error display.
   *
   * @param e An exception that caused the error.
   * @param str The error string message.
   */
  public static void fatal(final Throwable e, final String str) {
    stderr("FATAL: ", e, str);
    final Log x = log;
    if (x != null) {
      if (e != null) {
        x.exception(e);
      }
      // Only fatal messages carry outputPrefix into the log.
      x.fatal(outputPrefix+str);
    }
    // The log is closed and dropped before throwing, so later messages reach only the console
    // streams.
    flush();
    // This always throws, so callers of fatal or setupError never continue past the call.
    throw new JprtException("FATAL: " + str);
  }

  /**
   * Closes the log and stops further logging to it.
   */
  protected static void flush() {
    final Log x = log;
    if (x != null) {
      x.close();
      log = null;
    }
  }

  /**
   * Prints a normal message, both to the log and user display.
   * @param str The message to print.
   */
  public static void message(final String str) {
    stdout(str);
    final Log x = log;
    if (x != null) {
      x.message(str);
    }
  }

  /**
   * Prints a message prefixed with the date/time of day.
   * @param str The message to print.
   */
  public static void timingMessage(final String str) {
    message(MiscUtils.secondsTod() + ": " + str);
  }

  protected static void setupError(final String str) {
    fatal(str);
  }

  /**
   * Synchronized on the class, shared with stdout, so concurrent writers print whole lines.
   */
  protected static synchronized void stderr(final String str) {
    err.println(outputPrefix+str);
  }

  protected static void stderr(String prefix, final Throwable e, final String str) {
    String str2 = prefix+str;
    // Stack traces go to the console only when printExceptions is set, but the log receives the
    // exception regardless.
    if (e != null && printExceptions) {
      str2 += "\n" + prefix + "EXCEPTION: " + e + "\n" + where(e);
      // Only one level of cause is printed. The identity check skips a cause that is the exception
      // itself.
      if (e.getCause() != null && e != e.getCause()) {
        str2 += "\n" + prefix + "EXCEPTION CAUSE: " + e.getCause() + "\n" +
          where(e.getCause());
      }

    }
    stderr(str2);
  }

  protected static synchronized void stdout(final String str) {
    out.println(outputPrefix+str);
  }

  /**
   * Prints a much less severe error than a fatal one still
   * affecting the way the result is calculated.
   * @param str The error message to print.
   */
  public static void warning(final String str) {
    warning(null, str);
  }

  /**
   * Like the above but takes an exception as the first argument
   * and prints out cause of warning to log and display and traceback.
   * @param e An exception
   * @param str  The error message to print.
   */
  public static void warning(final Throwable e, final String str) {
    if (printWarnings) {
      stderr("WARNING: ", e, str);
    }
    final Log x = log;
    if (x != null) {
      if (e != null) {
          x.exception(e);
      }
      x.warning(str);
    }
  }

  protected static String where(final Throwable exp) {
      final StringWriter sw = new StringWriter();
      exp.printStackTrace(new PrintWriter(sw));
    return "\n" + sw;
  }

  /**
   * A wrapper around System.exit that ensures that the log file is flushed.
   */
  public static void exit() {
    exit(0);
  }

  /**
   * A wrapper around System.exit that ensures that the log file is flushed.
   *
   * @param exitCode The exit code for the process.
   */
  public static void exit(final int exitCode) {
    // The log is closed first because System.exit does not return.
    flush();
    System.exit(exitCode);
  }

  /**
   * Sets details, warnings, printExceptions switches.
   */
  public static void setPrintOutput(final boolean details,
                                    final boolean warnings,
                                    final boolean exceptions) {
    // These override the defaults taken from the debug property.
    printDetails    = details;
    printWarnings   = warnings;
    printExceptions = exceptions;
  }

  /**
   * Sets the prefix for every subsequent message.
   * @param prefix The prefix to set.
   */
  public static void setOutputPrefix(final String prefix) {
    outputPrefix = prefix;
  }
}
