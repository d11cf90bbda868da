/*
 * Holds the outcome of an ExternalCmd.eval call: the exit value, captured stdout and stderr, and
 * any exception. A fresh instance has value -1, so it is not ok until setValue(0). eval sets -2
 * when starting or waiting on the process throws.
 */
package JPRT.shared.external;

/**
 * This class is used to encapsulated the return
 * value of an ExternalCmd.
 *
 */
public class ReturnValue {

    private int value;
    private String stdout;
    private String stderr;
    private Exception exception;

    public ReturnValue() {
        this.value = -1;
        this.stdout = null;
        this.stderr = null;
        this.exception = null;
    }

    /**
     * Both conditions are needed, because a zero value with a recorded exception still counts as a
     * failure.
     */
    public boolean isOk() {
        return (exception == null && value == 0);
    }

    @Override
    public String toString() {
        String s = "";
        s += "rv=" + this.value;
        if (this.stdout != null) {
            s += ",stdout=" + '"' + this.stdout + '"';
        }
        if (this.stderr != null) {
            s += ",stderr=" + '"' + this.stderr + '"';
        }
        return s;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getStdout() {
        return stdout;
    }

    public void setStdout(String stdout) {
        this.stdout = stdout;
    }

    /**
     * Removes every newline, not just the trailing one, before trimming, so "12\n34\n" becomes
     * "1234". Throws NullPointerException if stdout was never set.
     */
    public String getStdoutTrimmed() {
        return stdout.replace("\n", "").trim();
    }

    public String getStderr() {
        return stderr;
    }

    public void setStderr(String stderr) {
        this.stderr = stderr;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
