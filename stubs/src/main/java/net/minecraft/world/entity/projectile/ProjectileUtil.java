// Stand-in for Minecraft's ProjectileUtil.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
