// Stand-in for Minecraft's camera: at the camera entity's eyes, facing its way.
package net.minecraft.client;

import org.joml.Quaternionf;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Entity entity;

    public Camera(Entity entity) {
        this.entity = entity;
    }

    /** getPosition */
    public Vec3 m_90583_() { return entity.m_146892_(); }

    /** rotation */
    public Quaternionf m_253121_() {
        return new Quaternionf()
                .rotateY((float) Math.toRadians(-entity.m_146908_()))
                .rotateX((float) Math.toRadians(entity.m_146909_()));
    }
}
