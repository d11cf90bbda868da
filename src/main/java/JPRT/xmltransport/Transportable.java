package JPRT.xmltransport;

/**
 * TestData3 and TestData4 implement this, each with an empty initialize().
 */
public interface Transportable {
	/**
	 * Dieser Methode wird aufgerufen wenn das Objekt fertig
	 * geladen worden ist.
	 */
	void initialize();
}
