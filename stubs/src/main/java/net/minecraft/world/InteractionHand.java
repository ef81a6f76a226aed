// Stand-in for Minecraft's InteractionHand.
package net.minecraft.world;

public class InteractionHand {
}
