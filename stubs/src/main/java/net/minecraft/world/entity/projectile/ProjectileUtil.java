// Stand-in for Minecraft's projectile helpers: the first entity a line segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * getEntityHitResult(level, shooter, from, to, searchBox, filter): of the entities in the search box
     * (other than the shooter) that the filter accepts, the one whose bounding box the segment from-to
     * enters first; null if none.
     */
    public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB searchBox,
                                           Predicate<Entity> filter) {
        Entity nearest = null;
        Vec3 nearestHit = null;
        for (Entity entity : level.m_6443_(Entity.class, searchBox, filter)) {
            if (entity == shooter) continue;
            Optional<Vec3> hit = entity.m_20191_().m_82371_(from, to);
            if (hit.isPresent() && (nearestHit == null || from.m_82557_(hit.get()) < from.m_82557_(nearestHit))) {
                nearest = entity;
                nearestHit = hit.get();
            }
        }
        return nearest == null ? null : new EntityHitResult(nearest, nearestHit);
    }
}
