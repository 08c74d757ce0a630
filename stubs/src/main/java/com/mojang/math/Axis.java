// Stand-in for Mojang's com.mojang.math.Axis (the real one cannot be had here): only what the mod calls.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis: makes a rotation about itself. */
@FunctionalInterface
public interface Axis {
    Axis XP = radians -> new Quaternionf().rotationX(radians);
    Axis YP = radians -> new Quaternionf().rotationY(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
