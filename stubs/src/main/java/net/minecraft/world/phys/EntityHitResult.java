// Stand-in for Minecraft's entity hit result: the entity a ray met, and where.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;

    /** A hit at the entity's position. */
    public EntityHitResult(Entity entity) {
        this(entity, new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
    }

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    /** getEntity */
    public Entity m_82443_() { return entity; }

    @Override
    public Type m_6662_() { return Type.ENTITY; }
}
