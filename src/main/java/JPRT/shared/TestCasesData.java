package JPRT.shared;

import JPRT.shared.transported.PlatformID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class manages the testcases by reading the testcase configuration file
 * in each test sub-directory and makes them available.
 *
 * The file format is:
 *
 * # Header line is A comment line, begin with '#'
 * <the name of the test>,<the timeout of the test>,<Flags
 * inside the double quotes(delimit by space) to run JVM>,<The java command>
 *
 * Sameple format:
 * #test name, TIMEOUT, JVM FLAGS, OPTIONS
 * test1,840000,"",-version
 * test2,840000,"",-showversion
 */
public class TestCasesData {

    /** Position for name in data picece array. */
    private static final int POS_NAME = 0;
    /** Position for timeout in data picece array. */
    private static final int POS_TIMEOUT = 1;
    /** Position for JVM flags in data piece array. */
    private static final int POS_JVMFLAGS = 2;
    /** Position for java cmd in data piece array. */
    private static final int POS_JAVACMD = 3;
    /** Total number of components on a single line. */
    private static final int POS_COUNT = 4;

    /**
     * Map collection for all of test case specs. Name to specs mapping.
     */
    private final Map<String, TestCaseSpecs> tests;

    /**
     * Constructs <code>TestCasesData</code> with the specified platform.
     * @param platform the platform for this
     */
    public TestCasesData(final PlatformID platform) {
        // Names are keys, so a duplicate replaces the earlier entry. Because listFiles order is
        // unspecified, which duplicate survives across directories is not defined.
        final List<TestCaseSpecs> list = loadTestCases(platform);
        tests = new HashMap<String, TestCaseSpecs>();
        for (TestCaseSpecs t : list) {
            String name = t.getName();
            tests.put(name, t);
            Globals.detail("Testcase being added: " + name);
        }
    }

    /**
     * Finds the specified test in the list.
     * @param name the name of the test to find
     * @return TestCaseSpecs containing data for specified test, or null of not found
     */
    public TestCaseSpecs lookup(final String name) {
        Globals.detail("Testcase being looked up: " + name);
        // Returns null for an unknown or null name.
        return tests.get(name);
    }

    /**
     * Loads in a list of testcase specs.
     * @param platform the platform for these tests
     * @return the List loaded, or empty list if none loaded
     */
    private List<TestCaseSpecs> loadTestCases(final PlatformID platform) {

        final List<TestCaseSpecs> list = new ArrayList<TestCaseSpecs>();

        final String testDirName = Globals.getLocalTestsDirectory(platform);
        // A missing property, a missing directory, or no entries all end in an empty list, never
        // null.
        if (testDirName == null) {
            Globals.warning("No local tests directory property set");
        } else {
            Globals.detail("Local testcases directory being loaded from: " + testDirName);
            final File testDirectory = new File(testDirName);
            if (testDirectory.exists() && testDirectory.isDirectory()) {
                // All dir under testDirectory
                final File[] dirs = testDirectory.listFiles();
                // listFiles returns null on an I/O error, which is handled like an empty
                // directory.
                if ((dirs == null) || (dirs.length == 0)) {
                    Globals.warning("No sub-directories in tests directory:" + testDirName);
                } else {
                    for (final File dir : dirs) {
                        // config file name must be same
                        final File testConfig = new File(dir, Globals.getTestConfig());
                        // Entries without the config file, including plain files, are skipped
                        // without a warning.
                        if (testConfig.exists()) {
                            Globals.detail("Test config being loading:        " + testConfig.getPath());
                            BufferedReader in = null;
                            try {
                                in = new BufferedReader(new FileReader(testConfig));
                                // On a read error, entries this file added before the failure stay
                                // in the list.
                                addConfigurationTests(in, list, testConfig.getPath(), dir);
                            } catch (IOException e) {
                                Globals.warning(e, "Cannot read the config file: " + testConfig.getPath());
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        Globals.detail(e, "IOException closing :" + testConfig.getPath());
                                    }
                                }
                            }
                        }
                    }
                    Globals.detail("Loaded test configs, count=" + list.size());
                }
            } else {
                Globals.warning("No local tests directory exists: " + testDirName);
            }
        }
        return (list);
    }

    /**
     * Adds configuration data for a set of tests.
     * @param reader file reader to read test data
     * @param testCases the list to add data to
     * @param configPath path to the configuration file
     * @param dir the directory containing the tests
     * @throws IOException on reading error
     */
    private void addConfigurationTests(final BufferedReader reader, final List<TestCaseSpecs> testCases,
            final String configPath, final File dir) throws IOException {

        String temp;
        // Only empty lines and lines whose first character is '#' are skipped; an indented '#'
        // line is parsed as an entry.
        while ((temp = reader.readLine()) != null) {

            // Skip comment lines
            if (temp.length() > 0 && !temp.startsWith("#")) {
                // split by comma
                final String[] vals = temp.split(",");
                // Valid entry format - like below -
                // javadoc/api,840000,javadoc,html
                if (vals.length != POS_COUNT) {
                    // split(",") also breaks inside quotes and drops trailing empty fields, so
                    // "t,840000,\"\"," has 3 pieces and is rejected.
                    Globals.warning(configPath + " malformed test entry {" + temp + "}");
                } else {
                    // Create a test with a given timeout
                    long timeout = -1;
                    try {
                        // Not trimmed: a space around the number makes the entry malformed.
                        timeout = Long.parseLong(vals[POS_TIMEOUT]);
                    } catch (NumberFormatException e) {
                        Globals.warning(e, configPath + " malformed timeout entry " + temp);
                    }
                    // -1 marks a failed parse, so an entry whose timeout is literally -1 is also
                    // dropped, without a warning.
                    if (timeout != -1) {
                        // Create one testcase specs
                        TestCaseSpecs testCase = new TestCaseSpecs(dir, vals[POS_NAME], timeout,
                                MiscUtils.toList(vals[POS_JVMFLAGS]), MiscUtils.toList(vals[POS_JAVACMD]));
                        // Every entry in this file gets the file's directory as its test
                        // directory.
                        testCases.add(testCase);
                    }
                }
            }
        }
    }
}
