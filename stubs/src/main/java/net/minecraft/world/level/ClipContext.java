// Stand-in for Minecraft's ray-cast request: a segment, which block shapes stop it, and who asks.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    /** getFrom */
    public Vec3 m_45702_() { return from; }
    /** getTo */
    public Vec3 m_45693_() { return to; }

    /**
     * Of Minecraft's block and fluid modes, only these two exist here.
     */
    public enum Block {
        /** Stopped by collision shapes. */
        COLLIDER
    }

    public enum Fluid {
        /** Fluids don't stop the ray. */
        NONE
    }
}
