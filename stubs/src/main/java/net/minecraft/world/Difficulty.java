// Stand-in for Minecraft's Difficulty.
package net.minecraft.world;

public class Difficulty {
}
