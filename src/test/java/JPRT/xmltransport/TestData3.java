/*
 * Test type adding three transport-marked fields and an empty initialize; equals checks the
 * superclass result and ship_4, not short_1 or char_array.
 */
package JPRT.xmltransport;

class TestData3 extends TestData2 implements Transportable {
	
	@transport
	public int ship_4;

	@transport
	public short short_1;

	@transport
	public char[] char_array;
	
	@Override
	public void initialize() {
		
	}
	
	public boolean equals(TestData3 t) {
		
		return super.equals(t) && t.ship_4 == ship_4;
	}

}
