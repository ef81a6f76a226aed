// Stand-in for Minecraft's EntityHitResult.
package net.minecraft.world.phys;

public class EntityHitResult {
}
