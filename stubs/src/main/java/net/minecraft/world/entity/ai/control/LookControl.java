// Stand-in for Minecraft's look control: records what the mob was told to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    /** The entity last looked at, with the turn speeds given. */
    public Entity lookAt;
    public float yMaxRotSpeed;
    public float xMaxRotAngle;

    /** setLookAt(entity, yMaxRotSpeed, xMaxRotAngle) */
    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        // This only records the call, whereas Minecraft aims at the entity's eyes and turns the
        // head each tick.
        this.lookAt = entity;
        this.yMaxRotSpeed = yMaxRotSpeed;
        this.xMaxRotAngle = xMaxRotAngle;
    }
}
