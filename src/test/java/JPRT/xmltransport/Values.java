/*
 * Test enum with three constants, value_1 to value_3, in declaration order.
 */
package JPRT.xmltransport;

enum Values {
	value_1,
	value_2,
	value_3
}
