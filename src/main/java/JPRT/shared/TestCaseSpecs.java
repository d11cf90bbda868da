package JPRT.shared;

import java.io.File;
import java.util.List;

/**
 * This class is a utility for testcase to contain the data space for a testcase.
 * This data set is obtained from the test config file.
 *
 */
public class TestCaseSpecs {
    /** Path name of the test. */
    private final File testDirectory;

    /** Name of the test case, such as javadoc/basic. */
    private final String name;

    /** Timeout value for the test case. */
    private final long timeout;

    /** Array of flags for the testcase. For Example, {"-server"}. */
    private final List<String> jvmFlags;

    /** Java command for the testcase. */
    private final List<String> javaCommand;

    /**
     * Constructs <code>TestCaseSpecs</code> with the specified values.
     * @param testDirectory the directory of this test
     * @param testName the name of this test
     * @param timeout the timeout for this test
     * @param jvmFlags the list of flags for this test
     * @param javaCommand the list of commands for this test
     */
    public TestCaseSpecs(final File testDirectory,
            final String testName,
            final long timeout,
            final List<String> jvmFlags,
            final List<String> javaCommand) {
        // The lists are kept as passed in and returned as is by the getters, so a caller changing
        // one alters this spec for later users.
        this.testDirectory = testDirectory;
        this.name = testName;
        this.timeout = timeout;
        this.jvmFlags = jvmFlags;
        this.javaCommand = javaCommand;
    }

    /**
     * Return the name of this java test.
     * @return the name of this test case
     */
    @Override
    public String toString() {
        // Returns just the name, which TestCasesData also uses as the lookup key.
        return name;
    }

    /**
     * Gets the test directory of this test.
     * @return the test directory of this test
     */
    public File getTestDirectory() {
        return testDirectory;
    }

    /**
     * Gets the name of this test.
     * @return the name of this test
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the timeout.
     * @return the timeout
     */
    public long getTimeout() {
        // Comes straight from the config file's timeout column; TestCasesData never builds a spec
        // whose timeout is -1.
        return timeout;
    }

    /**
     * Gets the JVM flags.
     * @return the JVM flags
     */
    public List<String> getJvmFlags() {
        return jvmFlags;
    }

    /**
     * Gets the java command.
     * @return the java command
     */
    public List<String> getJavaCommand() {
        return javaCommand;
    }
}
