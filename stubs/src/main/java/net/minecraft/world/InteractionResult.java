// Stand-in for Minecraft's InteractionResult.
package net.minecraft.world;

public class InteractionResult {
}
