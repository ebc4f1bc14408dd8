/* Stand-in for the host server: a marker annotation. */
package com.inet.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type of the plug-in API.
 */
@Retention( RetentionPolicy.RUNTIME )
public @interface InternalApi
{
}
