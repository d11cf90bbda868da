/*
 * Checks that Tool keeps an argument containing spaces as one option value instead of splitting it
 * into words.
 */
package JPRT.tools.shared;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class OptionValueTest extends TestCase {

    public OptionValueTest(String testName) {
        super(testName);
    }

    @Override
    protected void setUp() throws Exception {
    }

    @Override
    protected void tearDown() throws Exception {
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(OptionValueTest.class);
        return suite;
    }

        /**
     * Test of parseOptions method, of class Tool.
     */
    public void testParseOptions() {
        System.out.println("parseOptions");
        // The second element holds spaces inside a single argv entry, as a shell passes a quoted
        // string; the test expects -c to take it whole as the COMMENT value.
        String[] args = {"-c", "arg3 with spaces in it", "arg4"};

        OptionEnum[] options = {OptionEnum.COMMENT};
        OptionEnum[] opts = {
            OptionEnum.PRINT_FIELD,
            OptionEnum.COMMENT,
            OptionEnum.HELP,
            OptionEnum.USAGE,
            OptionEnum.VERBOSE,
            OptionEnum.LOGGING,
            OptionEnum.DEBUG,
            OptionEnum.D
        };

        Tool tool = new Tool("TEST_TOOL", "TEST.", "TEST.\n", opts, "{files}", args, false, false);

        // With null as the fallback, a missing COMMENT leaves v null; the literal-first equals
        // below then returns false, so the test fails rather than throwing.
        String v = tool.getOptionValue(OptionEnum.COMMENT, null);

        if (!"arg3 with spaces in it".equals(v)) {
            fail("Not handling spaces in arguments");
        }

    }



}
