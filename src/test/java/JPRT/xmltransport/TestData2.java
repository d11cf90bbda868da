package JPRT.xmltransport;

/**
 *  A test data subclass with a member that is not transported.
 */

class TestData2 extends TestData {


  // Test does not annotate with transport
  String no_ship_3;

  public boolean equals(TestData2 t) {
    return super.equals(t);
  }

}
