/* Stand-in for the host server: a marker annotation. */
package com.inet.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a type of the JSON data: its fields are written as a JSON object.
 */
@Retention( RetentionPolicy.RUNTIME )
public @interface JsonData
{
}
