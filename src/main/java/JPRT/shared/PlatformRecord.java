package JPRT.shared;

import JPRT.shared.transported.TimeStampID;

/**
 * This class is used to record timestamps for tests and builds for the summary
 * report. The timing data is comprised of build start, finish and a count plus
 * test start, finish and a count for a given platform's target. It is a helper
 * for <code>SummaryReport</code>.
 */
class PlatformRecord {

    /** String used to print out times are N/A. */
    private static final String NA = "N/A";

    /** Number of builds. */
    private int numBuilds;

    /** Build start timestamp. */
    private TimeStampID buildStart;

    /** Build finish timestamp. */
    private TimeStampID buildFinish;

    /** Number of tests. */
    private int numTests;

    /** Test start timestamp. */
    private TimeStampID testStart;

    /** Test finish timestamp. */
    private TimeStampID testFinish;

    /**
     * Get for the number of builds.
     *
     * @return a <code>int</code> the number of builds
     */
    public int getNumBuilds() {
        return numBuilds;
    }

    /**
     * Set for the number of builds for this platform.
     *
     * @param numberOfBuilds the new number of builds
     */
    public void setNumBuilds(final int numberOfBuilds) {
        // Replaces the count rather than adding to it, so callers that tally must pass the running
        // total.
        this.numBuilds = numberOfBuilds;
    }

    /**
     * Get for the build start timestamp.
     *
     * @return a <code>String</code> the build start time, or N/A if not known
     */
    public String getBuildStart() {
        // Missing timestamps print as "N/A" rather than null, so the report always gets text.
        return (buildStart == null ? NA : buildStart.toWallClockString());
    }

    /**
     * Set for the builds start timestamp.
     *
     * @param start is a <code>TimeStampID</code> data value
     */
    public void setBuildStart(final TimeStampID start) {
        // Keeps the earliest start seen, so calls may come in any order; an equal timestamp leaves
        // the stored one.
        if ((buildStart == null) || (start.before(buildStart))) {
            this.buildStart = start;
        }
    }

    /**
     * Get for the build finish timestamp.
     *
     * @return a <code>String</code> the build end time, or N/A if not known
     */
    public String getBuildFinish() {
        return (buildFinish == null ? NA : buildFinish.toWallClockString());
    }

    /**
     * Set for the builds finish timestamp.
     *
     * @param finish is a <code>TimeStampID</code> data value
     */
    public void setBuildFinish(final TimeStampID finish) {
        // Keeps the latest finish seen; together with the start rule, the pair spans every build
        // reported.
        if ((buildFinish == null) || (finish.after(buildFinish))) {
            this.buildFinish = finish;
        }
    }

    /**
     * Get for the number of tests.
     *
     * @return the number of tests.
     */
    public int getNumTests() {
        return numTests;
    }

    /**
     * Set for the number of tests.
     *
     * @param numberOfTests the new number of tests valus
     */
    public void setNumTests(final int numberOfTests) {
        this.numTests = numberOfTests;
    }

    /**
     * Set for the tests start timestamp.
     *
     * @param start is a <code>TimeStampID</code> data value
     */
    public void setTestStart(final TimeStampID start) {
        // Same earliest-wins rule as setBuildStart.
        if ((testStart == null) || (start.before(testStart))) {
            this.testStart = start;
        }
    }

    /**
     * Get for the test start timestamp.
     *
     * @return a <code>String</code> the test start time, or N/A if not known
     */
    public String getTestStart() {
        return (testStart == null ? NA : testStart.toWallClockString());
    }

    /**
     * Set for the tests finish timestamp.
     *
     * @param finish is a <code>TimeStampID</code> data value
     */
    public void setTestFinish(final TimeStampID finish) {
        // Same latest-wins rule as setBuildFinish.
        if ((testFinish == null) || (finish.after(testFinish))) {
            this.testFinish = finish;
        }
    }

    /**
     * Get for the test finish timestamp.
     *
     * @return a <code>String</code> the test end time, or N/A if not known
     */
    public String getTestFinish() {
        return (testFinish == null ? NA : testFinish.toWallClockString());
    }

    /**
     * Used to determine what the start timestamp was. The logic is if a build
     * start timestamp exists then it is used otherwise the test start time
     * or N/A.
     *
     * @return a <code>String</code> the start time
     */
    public String getTotalStart() {
        String results;
        // A recorded build start is shown even when a test start is earlier; otherwise the test
        // start or "N/A" is shown.
        if (buildStart != null) {
            results = getBuildStart();
        } else {
            results = getTestStart();
        }
        return (results);
    }

    /**
     * Used to determine what the finish timestamp was. The logic is if a test
     * finish timestamp exists then it is used otherwise the build finish time
     * or N/A.
     *
     * @return a <code>String</code> the finish time
     */
    public String getTotalFinish() {
        String results;
        // Mirror of getTotalStart: a recorded test finish is shown even if the build finished
        // later.
        if (testFinish != null) {
            results = getTestFinish();
        } else {
            results = getBuildFinish();
        }
        return (results);
    }

    /**
     * Utility routine used to get the elapsed time (a delta) between to time
     * stamps string rep. If either are null, then N/A is returned.
     *
     * @param start is a <code>TimeStampID</code> the start time
     * @param finish is a <code>TimeStampID</code> the end time
     * @return a <code>String</code> the elapsed time in string rep
     */
    private String elapsed(final TimeStampID start, final TimeStampID finish) {
        String results;
        // Both ends are required; the text format is whatever TimeStampID.delta produces.
        if ((start == null) || (finish == null)) {
            results = NA;
        } else {
            results = start.delta(finish);
        }
        return (results);
    }

    /**
     * Get for the build elapsed time.
     *
     * @return a <code>String</code> the elapsed time in string rep
     */
    public String getBuildElapsed() {
        return (elapsed(buildStart, buildFinish));
    }

    /**
     * Get for the test elapsed time.
     *
     * @return a <code>String</code> the elapsed time in string rep
     */
    public String getTestElapsed() {
        return (elapsed(testStart, testFinish));
    }

    /**
     * Used to determine what the total or complete elapsed time.
     * <p>
     * The logic is if a tests exist then measure from the build start or when
     * it started, the build finished or test end.
     * If no tests ran, then just show the build portion.
     *
     * @return a <code>String</code> the elapsed time between the total start
     * and total finish timestamps that are used.
     */
    public String getTotalElapsed() {
        String results;
        // Branches on testStart, not testFinish. When tests have started with no finish recorded
        // and a build start exists, elapsed(buildStart, null) yields "N/A".
        if (testStart == null) {
            results = getBuildElapsed();
        } else {
            if (buildStart == null) {
                results = getTestElapsed();
            } else {
                // Spans from the first build start to the last test finish, so any gap between the
                // builds and the tests is included.
                results = elapsed(buildStart, testFinish);
            }
        }
        return (results);
    }
}
