/*
 * Sample Transportable whose fields mix @transport with plain members, covering primitives,
 * strings, nested objects, a custom packer, enums, arrays and a list.
 */
package JPRT.xmltransport;

import java.util.ArrayList;

/**
 *  A test data class.  Sample of possible data class.
 */

class TestData implements Transportable {

  @transport
  public int ship_1;

  @transport
  public String ship_2;

  // Test not shipping a member
  public String no_ship_1;

  // Test a custom var
  @transport(value = "JPRT.xmltransport.TestCustom")
  public String ship_custom_1;

  @transport
  public TestData4 testData4_1;

  @transport
  public TestData4 testData4_2;

  @transport
  public String null_string_1;

  @transport
  public boolean bool;

  /**
   * Protected fields are transported too, since Packer makes each declared field accessible.
   */
  @transport
  protected int protected_1;

  @transport
  public Values enum_value;

  @transport
  public int[] int_array;

  @transport
  public Values[] enum_array;

  @transport
  public Values[] enum_array2;

  @transport
  public TestData4[] obj_array;

  @transport
  public ArrayList<TestData4> list;

  public TestData5 testData5;

  public void initialize() {
  }

  /**
   * Overloads rather than overrides Object.equals and compares only five fields; it throws
   * NullPointerException if the other object's ship_2 or testData4_1 is null.
   */
  public boolean equals(TestData t) {
    return t.ship_1 == ship_1
           && t.ship_2.equals(ship_2)
           && t.testData4_1.equals(testData4_1)
           && t.bool == bool
           && t.protected_1 == protected_1;
  }

}
