/*
 * Wraps an instant truncated to whole seconds and converts it to and from the "yyyy-MM-dd-HHmmss"
 * form, to a short "HHmmss" form and to a wall-clock time, all in the JVM's default time zone.
 * fromString reverses toUniqueString. unique hands out stamps that strictly increase across calls
 * by checking each new one against the shared lastUnique.
 */
package JPRT.shared.transported;

import JPRT.shared.Globals;
import JPRT.shared.ID;
import JPRT.shared.MiscUtils;
import JPRT.xmltransport.Transportable;
import JPRT.xmltransport.transport;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeStampID extends ID implements Transportable {

    private static final String TIME_STAMP_FORMAT = "yyyy-MM-dd-HHmmss";
    private static final String SHORT_TIME_STAMP_FORMAT = "HHmmss";
    // ------------------------------------- transported members
    @transport
    private final long   millis;
    // ------------------------------------- transport boilerplate
    private static final String transportVer = "1.0";
    @transport
    private String transportVersion = transportVer;

    public void initialize() {
        // Check that the transported field layout matches this version.
        assert transportVer.equals(transportVersion) : "Transport fields have changed";
    }
    // ------------------------------------- end of transport boilerplate

    /**
     * Default constructor.  Returns a TimeStampID represening as close to
     * the current time as possible.  Specifically, the returned instance
     * represents the most recent full second.
     */
    public TimeStampID() {
        this(System.currentTimeMillis());
    }

    public TimeStampID(long l) {
        // Integer division drops the sub-second part: 1234567 becomes 1234000, and a negative
        // value moves toward zero, so -1500 becomes -1000.
        this.millis = ((l/1000)*1000);         // truncating the milliseconds
    }

    public TimeStampID copy() {
        return new TimeStampID(this.millis);
    }

    @Override public String toUniqueString() {
        // A new formatter is made on each call, so no formatter state is shared between threads.
        SimpleDateFormat timeStampFormatter =
            new SimpleDateFormat(TIME_STAMP_FORMAT);
        timeStampFormatter.setLenient(false);
        return timeStampFormatter.format(new Date(this.millis));
    }

    public String toShortString() {
        SimpleDateFormat timeStampFormatter =
            new SimpleDateFormat(SHORT_TIME_STAMP_FORMAT);
        timeStampFormatter.setLenient(false);
        return timeStampFormatter.format(new Date(this.millis));
    }

    public static TimeStampID fromString(String s) {
        long t = 0;

        SimpleDateFormat timeStampFormatter =
            new SimpleDateFormat(TIME_STAMP_FORMAT);
        timeStampFormatter.setLenient(false);
        try {
            // On a parse failure the stamp falls back to 0, the epoch, and the error is only
            // logged.
            t = timeStampFormatter.parse(s).getTime();
        }
        catch (ParseException e) {
            t = 0;
            Globals.detail(e, "Exception parsing time stamp");
        }

        return new TimeStampID(t);
    }

    public String toWallClockString() {
        DateFormat wallClockFormatter =
            DateFormat.getTimeInstance();
        return wallClockFormatter.format(new Date(this.millis));
    }

    /**
     * Both stamps are whole seconds, so deltaMS/1000 is exact: 90000 ms gives 90 seconds for
     * durationToString. An earlier endTime gives a message instead of a duration.
     */
    public String delta(TimeStampID endTime) {
        String s;
        long deltaMS = endTime.millis - this.millis;
        if (deltaMS < 0)
            s = "Out of order time delta";
        else
            s = MiscUtils.durationToString(deltaMS/1000);
        return s;
    }

    public boolean after(TimeStampID other) {
        return this.millis > other.millis;
    }

    public boolean before(TimeStampID other) {
        return this.millis < other.millis;
    }

    /**
     * Last stamp returned by unique, first set when the class loads; read and written only under
     * the class lock that unique holds.
     */
    private static TimeStampID lastUnique = new TimeStampID();

    /**
     * Stamps have one-second resolution, so a call made in the same second as the last one sleeps
     * 1 ms at a time and retries until the clock passes into the next second. It can therefore
     * wait up to about a second, logging every retry.
     */
    public static synchronized TimeStampID unique() {
        TimeStampID retVal = new TimeStampID();
        while (!retVal.after(lastUnique)) {
            MiscUtils.sleep(1); // look at a 2nd time stamp
            retVal = new TimeStampID();
            Globals.detail("Job time stamp collision, looping.");
        }
        // A copy is stored, so the shared state is a separate instance from the one handed out.
        lastUnique = retVal.copy();
        return retVal;
    }

}
