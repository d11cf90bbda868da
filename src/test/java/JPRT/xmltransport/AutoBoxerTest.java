/*
 * JUnit 3 tests that check an object survives a round trip through XML. Each test builds an object
 * and passes it to reconstitute, which boxes it, unboxes the result, packs the copy again and
 * fails unless both XML strings match; the test then checks the copy with equals. setUp builds a
 * fresh td before every test, with values chosen to reach each encoding path: primitives, nulls,
 * nested objects, enums, arrays and a list holding a null.
 */
package JPRT.xmltransport;

import JPRT.shared.Globals;
import JPRT.shared.transported.BuildFlavorID;
import JPRT.shared.transported.BuildTargetID;
import JPRT.shared.transported.CapabilitiesID;
import JPRT.shared.transported.HostID;
import JPRT.shared.transported.JobID;
import JPRT.shared.transported.PlatformID;
import JPRT.shared.transported.ProductReleaseID;
import JPRT.shared.transported.StateID;
import JPRT.shared.transported.TestTargetID;
import JPRT.shared.transported.TimeStampID;
import JPRT.shared.transported.VmFlavorID;
import JPRT.shared.transported.status.AllClientStatus;
import JPRT.shared.transported.status.BuildTargetStatus;
import JPRT.shared.transported.status.ClientStatus;
import JPRT.shared.transported.status.JobStatus;
import JPRT.shared.transported.status.OverallStatus;
import JPRT.shared.transported.status.TestTargetStatus;
import JPRT.xml.XmlElement;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Unit test for AutoBoxer packing to XML
 */
public class AutoBoxerTest extends TestCase {

    /**
     * Rebuilt by setUp before each test, so tests never see each other's changes.
     */
    private TestData3 td;
    private TestData4 elem1;
    private TestData4 elem3;
    /**
     * Placed between the two toString values in failure messages.
     */
    private static final String NE ="' != '";

    public AutoBoxerTest(String testName) {
        super(testName);
    }

    protected void setUp() throws Exception {
        td = new TestData3();

        td.ship_1 = 1;
        td.ship_2 = "ship_2_value";
        td.no_ship_1 = "no_ship_1_value";
        td.ship_custom_1 = "ship_custom_1_value";
        td.no_ship_3 = "no_ship_3_value";
        td.ship_4 = 4;
        td.short_1 = 5;
        // A char array packs each slot as one-character text, and DataLocation.set reads back only
        // the first character.
        td.char_array = new char[] { 'a', 'b' };
        td.bool = true;
        td.protected_1 = 47;
        td.testData4_1 = new TestData4();
        td.testData4_1.ship_5 = "enclosed data";
        td.testData4_1.ship_6 = "enclosed data - 2";
        // Null object and string fields are packed only as is_null markers.
        td.testData4_2 = null;
        td.null_string_1 = null;
        td.testData5 = new TestData5();
        td.testData5.ship_7 = "no ship data 1";
        // An enum is written with toString and read back by matching toString against its
        // constants.
        td.enum_value = Values.value_2;
        td.int_array = new int[] { 1, 2, 3, 4 };
        td.enum_array = new Values[] { Values.value_2, Values.value_3 };
        // An empty array packs as size="0" with no element children and unpacks to a new empty
        // array.
        td.enum_array2 = new Values[] { };
        // Four slots with only two filled; the unset slots are null and pack as is_null elements,
        // which unpack leaves as null.
        td.obj_array = new TestData4[4];
        td.obj_array[0] = new TestData4();
        td.obj_array[1] = new TestData4();
        td.obj_array[0].ship_5 = "arrayed member1";
        td.obj_array[1].ship_5 = "arrayed member2";

        td.list = new ArrayList<TestData4>();
        TestData4 elem1 = new TestData4(); elem1.ship_5 = "listed member1";
        TestData4 elem3 = new TestData4(); elem3.ship_5 = "listed member3";
        td.list.add(elem1);
        // The null entry between elem1 and elem3 keeps its position in the packed list.
        td.list.add(null);
        td.list.add(elem3);

    }

    protected void tearDown() throws Exception {
    }

    /**
     * @return the suite of tests being tested
     */
    public static Test suite() {
        // TestSuite finds every public method whose name starts with test by reflection.
        TestSuite suite = new TestSuite(AutoBoxerTest.class);
        return suite;
    }

    /**
     * Box a transportable object, unbox it, then compare boxings
     *
     * @param td the object to box
     * @return the reconstituted object
     */

    private Transportable reconstitute(Transportable td) {
        // Comparing the two XML strings checks that every transported field came back, not just
        // the ones an equals method compares; this relies on packing equal objects giving the same
        // text.
        System.out.println("Testing XML with class " + td.getClass().getName());
        AutoBoxer ab = new AutoBoxer();
        // box uses the root name autobox, the same name passed to pack below, so the two strings
        // can match.
        XmlElement elem = ab.box(td);
        String s1 = xml(elem);
        // Guards against an empty or near-empty result before comparing.
        if (s1.length() <= 1) {
          fail("String cannot be so small");
        }
        // The concrete class comes from the type attribute, so the caller can cast the result back
        // to the class it passed in.
        Transportable reconstituted =
                ab.unbox(elem, Transportable.class);
        Packer packer = new Packer();
        XmlElement elem2 = packer.pack(reconstituted, "autobox");
        String s2 = xml(elem2);
        // On a mismatch both strings are printed, so the first differing field can be found.
        if (!s1.equals(s2)) {
          fail("original and reconstituted xml strings are not equal: \n" + s1 + "\n" + s2 + "\n");
        }
        return reconstituted;
    }

    /**
     * Boxes with the default root name and renders the result the same way reconstitute does.
     */
    private String xml(Transportable t) {
      AutoBoxer ab = new AutoBoxer();
      XmlElement elem = ab.box(t);
      return xml(elem);
    }

    private String xml(XmlElement e) {
      return e.toString(true);  // may want to keep linebreaks in!
    }


    /**
     * Simple test: test reconstituting an object
     */

    public void testBox() {
      // The cast holds because unpack creates the class named in the type attribute, here
      // TestData3.
      TestData3 xt = (TestData3) reconstitute(td);
      if (!td.equals(xt)) {
        fail( "reconstituted TestData3 object does not compare to be equal");
      }
    }

    /**
     * Test with JPRT PlatformID
     */

    public void testPlatformID() {
      // Fails first on null, since reconstitute calls getClass on its argument.
      PlatformID x = Globals.hostPlatform();
      if (x == null) fail("Cannot be null");
      PlatformID xx = (PlatformID) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted PlatformID object does not compare to be equal: '"
            + x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT JdkReleaseID
     */

    public void testJdkReleaseID() {
      // Built from a name string; the round trip must keep whatever fields fromString fills.
      ProductReleaseID x = ProductReleaseID.fromString("mustang");
      ProductReleaseID xx = (ProductReleaseID) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted JdkReleaseID object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT JobTimeStamp
     */

    public void testJobTimeStamp() {
      TimeStampID x = new TimeStampID();
      TimeStampID xx = (TimeStampID) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted JobTimeStamp object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT JobID
     */

    public void testJobID() {
      // Nests a TimeStampID inside the JobID, so the nested-object path runs too.
      JobID x = new JobID(new TimeStampID(), "tester", "tester@company.example");
      JobID xx = (JobID) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted JobID object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT BuildTargetId
     */

    public void testBuildTargetID() {
      BuildTargetID x = new BuildTargetID();
      BuildTargetID xx = (BuildTargetID) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted BuildTargetID object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT TestTargetId
     */

    public void testTestTargetID() {
      // Two nested IDs inside one object exercise the recursion through packObject.
      TestTargetID x = new TestTargetID(new BuildTargetID(), new VmFlavorID(), "testname");
      TestTargetID xx = (TestTargetID) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted TestTargetID object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT VmFlavorID
     */

    public void testVmFlavorID() {
      VmFlavorID x = new VmFlavorID("c1");
      VmFlavorID xx = (VmFlavorID) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted VmFlavorID object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT BuildFlavorID
     */

    public void testBuildFlavorID() {
      BuildFlavorID x = new BuildFlavorID("product");
      BuildFlavorID xx = (BuildFlavorID) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted BuildFlavorID object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT BuildTargetStatus
     */

    public void testBuildTargetStatus() {
      BuildTargetStatus x = new BuildTargetStatus();
      BuildTargetStatus xx = (BuildTargetStatus) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted BuildTargetStatus object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT HostInfo
     */

    public void testHostInfo() {
      HostID x = new HostID();
      HostID xx = (HostID) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted HostInfo object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT State
     */

    public void testState() {
      StateID x = new StateID();
      StateID xx = (StateID) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted State object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT ClientCapabilities
     */

    public void testClientCapabilities() {
      CapabilitiesID x = new CapabilitiesID();
      CapabilitiesID xx = (CapabilitiesID) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted ClientCapabilities object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT TestTargetStatus
     */

    public void testTestTargetStatus() {
      TestTargetStatus x = new TestTargetStatus();
      TestTargetStatus xx = (TestTargetStatus) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted TestTargetStatus object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT ClientStatus
     */

    public void testClientStatus() {
      // Mixes nested objects with boolean and long arguments; these appear in the XML only where
      // ClientStatus marks its fields with transport.
      ClientStatus x = new ClientStatus(Globals.hostPlatform(), new HostID(), true, 100L, new BuildTargetStatus(), new TestTargetStatus());
      ClientStatus xx = (ClientStatus) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted ClientStatus object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT AllClientStatus
     */

    public void testAllClientStatus() {
      AllClientStatus x = new AllClientStatus();
      AllClientStatus xx = (AllClientStatus) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted AllClientStatus object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT OverallStatus
     */

    public void testOverallStatus() {
      OverallStatus x = new OverallStatus();
      OverallStatus xx = (OverallStatus) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted OverallStatus object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

    /**
     * Test with JPRT JobStatus
     */

    public void testJobStatus() {
      JobStatus x = new JobStatus();
      JobStatus xx = (JobStatus) reconstitute(x);
      if (!x.equals(xx)) {
        fail( "reconstituted JobStatus object does not compare to be equal: '" +
          x.toString() + NE + xx.toString() + "'");
      }
    }

}
