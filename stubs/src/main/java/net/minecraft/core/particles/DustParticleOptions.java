// Stand-in for Minecraft's coloured dust particle options.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }
}
