/*
 * Checks OptionEnum constants: a constant equals itself and not another, and no option's short or
 * long name matches any other option's short or long name, ignoring case. The two name tests walk
 * every ordered pair of distinct constants, so each pair is compared in both directions.
 */
package JPRT.tools.shared;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class OptionEnumTest extends TestCase {

    public OptionEnumTest(String testName) {
        super(testName);
    }

    @Override
    protected void setUp() throws Exception {
    }

    @Override
    protected void tearDown() throws Exception {
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(OptionEnumTest.class);
        return suite;
    }

    /**
     * Test of equals method, of class OptionEnum.
     */
    public void testEquals() {
        System.out.println("testEquals");
        // HELP must equal itself, and the distinct constants USAGE and HELP must not be equal.
        if (!OptionEnum.HELP.equals(OptionEnum.HELP)) {
            fail("Help isn't help.");
        }
        if (OptionEnum.USAGE.equals(OptionEnum.HELP)) {
            fail("Help == Usage isn't help.");
        }
    }

    /**
     * Test of getShortName method, of class OptionEnum.
     */
    public void testGetShortName() {
        System.out.println("testGetShortName");

        // No two options should have the same short name.
        for (OptionEnum o1 : OptionEnum.values()) {
            for (OptionEnum o2 : OptionEnum.values()) {
                // Only a constant paired with itself is skipped, since its own short and long
                // names would otherwise be reported as a clash.
                if (o1.equals(o2)) {
                    // Skip same object.
                    continue;
                }
                if (o1.getShortName().equalsIgnoreCase(o2.getShortName())) {
                    fail("Two options have same short name: " + o1.toString() + "  and  " + o2.toString());
                }
                // Matching ignores case, so a short name "x" on one option and a long name "X" on
                // another still fail here.
                if (o1.getShortName().equalsIgnoreCase(o2.getLongName())) {
                    fail("Two options have same short and long name: " + o1.toString() + "  and  " + o2.toString());
                }
            }
        }
    }

    /**
     * Test of getLongName method, of class OptionEnum.
     */
    public void testGetLongName() {
        System.out.println("testGetLongName");

        // No two options should have the same long name.
        for (OptionEnum o1 : OptionEnum.values()) {
            for (OptionEnum o2 : OptionEnum.values()) {
                if (o1.equals(o2)) {
                    // Skip same object.
                    continue;
                }
                // Because o1 and o2 swap roles across the loop, short-against-long clashes are
                // caught both here and in testGetShortName, while long-against-long is checked
                // only here.
                if (o1.getLongName().equalsIgnoreCase(o2.getLongName())) {
                    fail("Two options have same long name: " + o1.toString() + " and " + o2.toString());
                }
                if (o1.getLongName().equalsIgnoreCase(o2.getShortName())) {
                    fail("Two options have same long and short name: " + o1.toString() + " and " + o2.toString());
                }
            }
        }
    }
}
