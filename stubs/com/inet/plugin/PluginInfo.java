/* Stand-in for the host server: describes a plug-in to the host that loads it. */
package com.inet.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The plug-in's id, its dependencies and what it brings.
 */
@Retention( RetentionPolicy.RUNTIME )
@Target( ElementType.TYPE )
public @interface PluginInfo
{
    /** @return the plug-in's id */
    String id();

    /** @return ';'-separated ids the plug-in needs */
    String dependencies() default "";

    /** @return ';'-separated ids the plug-in uses when they are loaded */
    String optionalDependencies() default "";

    /** @return ';'-separated internal jar files */
    String internal() default "";

    /** @return the packages of the plug-in */
    String packages() default "";

    /** @return the version */
    String version() default "";

    /** @return ';'-separated groups */
    String group() default "";

    /** @return the resource path of the icon */
    String icon() default "";

    /** @return ';'-separated permissions the plug-in adds */
    String permissions() default "";
}
