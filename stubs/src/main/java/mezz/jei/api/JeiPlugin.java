// Stand-in for JEI's mezz.jei.api.JeiPlugin (the real one cannot be had here): the annotation JEI finds plug-ins by.
package mezz.jei.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an IModPlugin with a no-argument constructor. Kept at run time so that the host can find it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JeiPlugin {
}
