// Stand-in for Minecraft's path navigation: records where the mob was told to go, and at what speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    /** The last destination given (a position, or an entity to follow); null when stopped. */
    public Vec3 target;
    public Entity targetEntity;
    public double speed;

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speed = speed;
        return true;
    }

    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity entity, double speed) {
        this.target = entity.m_20182_();
        this.targetEntity = entity;
        this.speed = speed;
        return true;
    }

    /** stop */
    public void m_26573_() {
        this.target = null;
        this.targetEntity = null;
        this.speed = 0.0D;
    }
}
