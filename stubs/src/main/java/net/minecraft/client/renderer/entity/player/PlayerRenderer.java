// Stand-in for Minecraft's PlayerRenderer.
package net.minecraft.client.renderer.entity.player;

public class PlayerRenderer {
}
