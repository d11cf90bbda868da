/*
 * Test type with two transport-marked String fields and an empty initialize; equals compares both
 * strings by value.
 */
package JPRT.xmltransport;

class TestData4 implements Transportable {
	
	@transport
	public String ship_5;
	@transport
	public String ship_6;
	
	public void initialize() {
		
	}
	
	public boolean equals(TestData4 t) {
		
		return t.ship_5.equals(ship_5) && t.ship_6.equals(ship_6);
	}

}
