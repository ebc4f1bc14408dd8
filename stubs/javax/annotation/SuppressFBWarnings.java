/* Stand-in for the SpotBugs annotation javax.annotation.SuppressFBWarnings (no registry serves it under this package). */
package javax.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Tells static analysis to suppress the named warnings.
 */
@Retention( RetentionPolicy.CLASS )
public @interface SuppressFBWarnings
{
    /** @return the suppressed warnings */
    String[] value() default {};

    /** @return why they are suppressed */
    String justification() default "";
}
