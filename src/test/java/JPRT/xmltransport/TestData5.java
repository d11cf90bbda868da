/*
 * Test type with one transport-marked String field, and unlike the others it does not implement
 * Transportable.
 */
package JPRT.xmltransport;

class TestData5 {
	
	@transport
	public String ship_7;
	
	public boolean equals(TestData5 t) {
		
		return t.ship_7.equals(ship_7);
	}

}
