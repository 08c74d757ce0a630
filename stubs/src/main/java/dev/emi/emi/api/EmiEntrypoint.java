// Stand-in for EMI's dev.emi.emi.api.EmiEntrypoint (the real one cannot be had here): the annotation EMI finds plug-ins by on NeoForge.
package dev.emi.emi.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an EmiPlugin with a no-argument constructor. Kept at run time so that the host can find it. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EmiEntrypoint {
}
