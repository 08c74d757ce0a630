// Stand-in for Jade's snownee.jade.api.WailaPlugin (the real one cannot be had here): the annotation Jade finds plug-ins by.
package snownee.jade.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an IWailaPlugin with a no-argument constructor; value is the mod id it needs. Kept at run time for the host. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WailaPlugin {
    String value() default "";
}
