/*
 * JUnit 3 tests for TimeStampID covering copying, string round trips, wall-clock formatting,
 * deltas and ordering. Most tests take fresh stamps from TimeStampID.unique(). The wall-clock and
 * delta tests only print their results and assert nothing.
 */
package JPRT.shared;

import JPRT.shared.transported.TimeStampID;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class JobTimeStampTest extends TestCase {

    public JobTimeStampTest(String testName) {
        super(testName);
    }

    protected void setUp() throws Exception {
    }

    protected void tearDown() throws Exception {
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(JobTimeStampTest.class);
        return suite;
    }

    /**
     * A copy must equal its source, while two separate unique() calls must give unequal stamps.
     */
    public void testCopy() {
        System.out.println("testCopy");
        TimeStampID x = TimeStampID.unique();
        TimeStampID y = x.copy();
        TimeStampID z = TimeStampID.unique();
        if (!(x.equals(y))) {
            fail("JobTimeStamps should be the same");
        }
        if (x.equals(z)) {
            fail("JobTimeStamps should be different");
        }
    }

    /**
     * fromString applied to toString's output must give back an equal stamp.
     */
    public void testToString() {
        System.out.println("testToString");
        TimeStampID x = TimeStampID.unique();
        TimeStampID y = TimeStampID.fromString(x.toString());
        System.out.println("JobTimeStamp.toString() = "+x.toString());
        System.out.println("JobTimeStamp.toString() = "+y.toString());
        if (!x.equals(y)) {
            fail("JobTimeStamps should be the same");
        }
    }

    public void testToWallClockString() {
        System.out.println("testToWallClockString");
        TimeStampID x = new TimeStampID();
        System.out.println("JobTimeStamp.toWallClockString() = "+x.toWallClockString());
    }

    public void testDelta() {
        System.out.println("testDelta");
        TimeStampID x = TimeStampID.unique();
        TimeStampID z = TimeStampID.unique();
        System.out.println("JobTimeStamp.delta() = "+x.delta(z));
    }

    /**
     * Relies on the second unique() call giving a stamp after the first; testBefore checks the
     * same order from the other side.
     */
    public void testAfter() {
        System.out.println("testAfter");
        TimeStampID x = TimeStampID.unique();
        TimeStampID z = TimeStampID.unique();
        if (!(z.after(x))) {
            fail("JobTimeStamp.after() is broken");
        }
    }

    public void testBefore() {
        System.out.println("testBefore");
        TimeStampID x = TimeStampID.unique();
        TimeStampID z = TimeStampID.unique();
        if (!(x.before(z))) {
            fail("JobTimeStamp.before() is broken");
        }
    }
}
