// Stand-in for Minecraft's Heightmap: only its kinds.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        /** The highest block that blocks motion (here: has a collision shape). */
        MOTION_BLOCKING
    }
}
