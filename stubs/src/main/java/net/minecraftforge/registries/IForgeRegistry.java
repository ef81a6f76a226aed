// Stand-in for Minecraft's IForgeRegistry.
package net.minecraftforge.registries;

public class IForgeRegistry {
}
