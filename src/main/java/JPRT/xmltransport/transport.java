/*
 * Field annotation kept at runtime so reflection can read it; value() falls back to the DEFAULT
 * marker string when no name is given.
 */
package JPRT.xmltransport;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface transport {
	String DEFAULT = "#default";

	String value() default DEFAULT;
}
