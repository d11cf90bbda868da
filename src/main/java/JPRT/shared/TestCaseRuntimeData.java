package JPRT.shared;

import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.TestTargetID;
import JPRT.shared.transported.status.TestTargetStatus;

import java.io.File;
import java.util.List;

/**
 * This class collects each of the current test case files that are loaded
 * and makes them available for run-time use. The file format and data held
 * are managed by <code>TestCasesData</code>.
 *
 * @see <code>TestCasesData</code>
 */
public class TestCaseRuntimeData {

    /** Current platform. */
    private PlatformID platform;

    /** Test cases for above platform. */
    private TestCasesData testCases;

    /**
     * Sets up with the specified platform data.
     *
     * @param platformId ID of platform
     */
    private void loadTestCases(final PlatformID platformId) {
        this.platform = platformId;
        this.testCases = new TestCasesData(platformId);
    }

    /**
     * Sets up for the current platform.
     *
     * @param futurePlatform to associate this setup with
     */
    private void setup(final PlatformID futurePlatform) {
        // Holds one platform's test cases at a time. A different platform reloads them from disk,
        // so alternating between platforms rereads them every time.
        if ((this.platform == null) || (this.testCases == null)) {
            loadTestCases(futurePlatform);
        } else {
            if (!this.platform.equals(futurePlatform)) {
                loadTestCases(futurePlatform);
            }
        }
    }

    /**
     * Get the full java command line (sequence of strings), but the model of
     * the command line is basically:
     *    runtime-wide args plus
     *    test case specific args plus
     *    users specified args (e.g., for -set flags) plus
     *    java command (e.g., -version, -showversion, etc.)
     *
     * @param target is a <code>TestTargetStatus</code> test target ID
     * @return a <code>List</code> object representing entire java command
     *      line
     */
    public List<String> getJavaArgs(final TestTargetStatus target) {

        // The test name must be known: for an unknown one, findTestCase returns null and the calls
        // below throw NullPointerException.
        final TestCaseSpecs test = findTestCase(target.getTestTargetID());

        // The order is target args, test JVM flags, the user's extra flags as one element, then
        // the java command.
        final List<String> list = target.getTestTargetID().getJavaArgs();
        list.addAll(test.getJvmFlags());
        list.add(target.getExtraFlags());
        list.addAll(test.getJavaCommand());

        return (list);
    }

    /**
     * Get the timeout value for the test associated with the
     * specified target.
     *
     * @param target is a <code>TestTargetStatus</code> test target status
     * @return a <code>long</code> value representing the timeout value
     */
    public long getTimeout(final TestTargetStatus target) {

        // Same precondition as getJavaArgs: an unknown test throws NullPointerException.
        final TestCaseSpecs test = findTestCase(target.getTestTargetID());

        return (test.getTimeout());
    }

    /**
     * Get the full path directory of the test associated with a specified
     * target.
     *
     * @param target is a <code>TestTargetStatus</code> test target object
     * @return a <code>File</code> for the directory of the test, or null
     */
    public File getDirectory(final TestTargetStatus target) {

        File directory = null;

        final TestCaseSpecs test = findTestCase(target.getTestTargetID());
        // Unlike the other getters, an unknown test yields null here instead of throwing.
        if (test != null) {
            directory = test.getTestDirectory();
        }

        return (directory);
    }

    /**
     * Lookup the specified test case in the current set of legal tests.
     *
     * @param target is a <code>TestTargetID</code> test target ID
     * @return a <code>TestCaseSpecs</code> test case data object or null
     */
    public TestCaseSpecs findTestCase(final TestTargetID target) {
        // Loads or reloads for the target's platform before the name lookup.
        setup(target.getPlatform());
        return (this.testCases.lookup(target.getTestName()));
    }
}
