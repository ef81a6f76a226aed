// Stand-in for Minecraft's projectile helpers: the first entity a line segment passes through.
package net.minecraft.world.entity.projectile;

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
        double nearestFraction = Double.MAX_VALUE;
        for (Entity entity : level.m_6443_(Entity.class, searchBox, filter)) {
            if (entity == shooter) continue;
            double half = entity.m_20205_() / 2.0D;
            double fraction = segmentEntry(from, to,
                    entity.m_20185_() - half, entity.m_20186_(), entity.m_20189_() - half,
                    entity.m_20185_() + half, entity.m_20186_() + entity.m_20206_(), entity.m_20189_() + half);
            if (fraction >= 0.0D && fraction < nearestFraction) {
                nearest = entity;
                nearestFraction = fraction;
            }
        }
        return nearest == null ? null : new EntityHitResult(nearest, lerp(from, to, nearestFraction));
    }

    /** Where (0..1 along from-to) the segment enters the box; 0 if it starts inside; -1 if it misses. */
    private static double segmentEntry(Vec3 from, Vec3 to, double minX, double minY, double minZ,
                                       double maxX, double maxY, double maxZ) {
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double[] min = {minX, minY, minZ};
        double[] max = {maxX, maxY, maxZ};
        double enter = 0.0D;
        double exit = 1.0D;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-9D) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return -1.0D;
                continue;
            }
            double t1 = (min[axis] - start[axis]) / delta[axis];
            double t2 = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return -1.0D;
        }
        return enter;
    }

    private static Vec3 lerp(Vec3 from, Vec3 to, double fraction) {
        return new Vec3(from.f_82479_ + (to.f_82479_ - from.f_82479_) * fraction,
                from.f_82480_ + (to.f_82480_ - from.f_82480_) * fraction,
                from.f_82481_ + (to.f_82481_ - from.f_82481_) * fraction);
    }
}
