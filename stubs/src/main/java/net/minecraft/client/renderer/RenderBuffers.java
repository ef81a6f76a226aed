// Stand-in for Minecraft's RenderBuffers.
package net.minecraft.client.renderer;

public class RenderBuffers {
}
