// Stand-in for Mojang's Axis (com.mojang.math; no registry serves it): only what LanmeNia calls.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
    Axis ZP = radians -> new Quaternionf().rotationZ(radians);

    Quaternionf rotation(float radians);
}
