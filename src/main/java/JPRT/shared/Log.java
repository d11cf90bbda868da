package JPRT.shared;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Log class is used a general logging facility in the JPRT system.
 */
public class Log {

    // Log file for this log
    private final File logFile;

    // Fancy log file name
    private final String fileName;

    /**
     * Opened on the chosen file; setJobLogfile can point it at a different file later.
     */
    private final LogStreams streams;

    // logging is turned on or off based on success of file open
    private boolean logging;

    // members that control what we log
    private final boolean logDetails;
    private final boolean logWarnings;
    private final boolean logExceptions;

    public Log(File   logDir,
               String name,
               boolean logDetails,
               boolean logWarnings,
               boolean logExceptions) {
        // The timestamp only goes down to the minute, so the counter keeps apart logs opened in
        // the same minute: "name-<stamp>-1.txt", then "-2".
        final String TIME_STAMP_FORMAT = "yyyy-MM-dd-HH-mm";
        // Create file object and prepare to open

        // Fancy log file name has this format:
        // <name>-<time-stamp>-<count>.txt
        SimpleDateFormat timeStampFormatter = new SimpleDateFormat(TIME_STAMP_FORMAT);
        // Leniency only affects parsing; formatting here is unaffected.
        timeStampFormatter.setLenient(false);    // strictly parsed
        String dateString = timeStampFormatter.format(new Date());
        int counter = 0;
        String fileName;
        // On until an error below turns it off. It must be on for the opening message, because
        // logMessage drops everything while logging is false.
        this.logging = true;

        // Now open the file
        logDir.mkdirs();
        if (!logDir.exists()) {
            // error early if the directory could not be created
            this.fileError("Cannot create log directory: " + logDir.getPath());
        }

        // Find an unused log file name
        File f;
        // Tries counters 1 through 101 and stops at the first name that does not exist.
        do {
            counter++;
            fileName = name+"-"+dateString+"-"+counter+".txt";
            f = new File(logDir,fileName);
        } while ((counter<=100) && f.exists());

        // No unused name was found
        if (f.exists()) {
            this.fileError("Cannot find unused log file name");
        }

        this.logFile = f;
        this.fileName = fileName;

        // Save flags for logging control
        this.logDetails      = logDetails;
        this.logWarnings     = logWarnings;
        this.logExceptions   = logExceptions;

        // Okay, now finally open the file, unless an error above turned logging off
        this.streams = new LogStreams(this.logging ? f : null);

        // Record the opening in the log
        this.logMessage("MESSAGE", null, "LOG OPENED: " + f.getPath());
    }

    private void fileError(String msg) {
        this.logging = false;
        Globals.detail(msg+", logging turned off."+
                             " Logfile is at: "+this.fileName);
    }

    // Save the changes
    public void flush() {
        this.streams.flush();
    }

    // Log close message and save the changes
    public void close() {
        this.logMessage("MESSAGE", null, "LOG CLOSED: " + this.fileName);
        // The close message is written first; after this every logging call returns without
        // writing.
        this.logging = false;
        this.streams.close();
    }

    // Fatal message
    public void fatal(String msg) {
        // Fatal ignores the detail, warning and exception flags; the fresh Exception supplies the
        // caller's class and method.
        this.logMessage("FATAL",new Exception(),msg);
    }

    // Debugging details
    public void detail(String msg) {
        // No details
        if (this.logDetails) {
            this.logMessage("DETAIL", null, msg);
        }
    }

    // Warning message
    public void warning(String msg) {
        if (this.logWarnings) {
            this.logMessage("WARNING", null, msg);
        }
    }

    // Exception message
    public void exception(Throwable exp) {
        if (this.logExceptions) {
            this.logMessage("EXCEPTION", exp, "STACKTRACE: ");
        }
    }

    // Normal message
    public void message(String msg) {
        this.logMessage("MESSAGE", null, msg);
    }

    // Pick the caller element out of the stack
    private StackTraceElement callerElement(StackTraceElement[] stack) {
        // For fatal, frame 0 is fatal itself, so frame 1 is the code that called it.
        final int caller = 1;
        StackTraceElement element = null;
        if ( stack.length > caller ) {
            element = stack[caller];
        }
        return element;
    }

    // Make an entry in the log
    private void logMessage(String level, Throwable exp, String msg) {
        if (!this.logging) {
            return;
        }

        String className = null;
        String methodName = null;

        if (exp != null) {
            StackTraceElement caller = this.callerElement(exp.getStackTrace());
            if (caller != null) {
                className = caller.getClassName();
                methodName = caller.getMethodName();
            }

            // Move stackTrace into the msg string too...
            StringWriter sbuf = new StringWriter();
            PrintWriter  pbuf = new PrintWriter(sbuf);
            exp.printStackTrace(pbuf);
            pbuf.flush();

            // The stack trace ends up inside the <<< >>> message markers.
            msg = msg + ", " + sbuf.toString();
        }

        final String TIME_FORMAT = "yyyy/MM/dd@HH:mm:ss";
        Date when = new Date();
        // A new formatter on each call, since SimpleDateFormat is not thread-safe and log calls
        // can come from several threads.
        SimpleDateFormat timeStampFormatter = new SimpleDateFormat(TIME_FORMAT);
        timeStampFormatter.setLenient(false);    // strictly parsed
        String timeStamp = timeStampFormatter.format(when);

        String threadID = Thread.currentThread().getName();
        String str = this.standardLogMessageFormat(level, timeStamp, threadID,
                                              className, methodName, msg);
        this.streams.println(str);
    }

    // This method should be the only code that has to change
    // in order to change the format of the log messages.
    private String standardLogMessageFormat(String level,
        String timeStamp, String threadID, String className,
        String methodName, String msg) {
        String mName = "";
        if (className != null) {
            mName = mName+className;
        }
        if (methodName != null) {
            mName = mName+"."+methodName;
        }
        String m = ", method="+mName;
        // The method field is left out when neither class nor method is known, e.g.
        // "[level=MESSAGE, time=..., thread=main, msg=<<<hi>>>]".
        if ("".equals(mName))
            m = "";
        return "[level="+level+", time="+timeStamp+", thread="+threadID+m+", msg="+"<<<"+msg+">>>"+"]";
    }

    // Return the log file path
    public String getFileName() {
        return this.logFile.getPath();
    }

    // reset the log stream under us
    public void setJobLogfile(File f) {
        // Only output moves; logFile, and so getFileName, still name the original file.
        this.streams.reset(f);
    }
}
