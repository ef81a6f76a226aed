// Stand-in for Minecraft's ForgeRegistries.
package net.minecraftforge.registries;

public class ForgeRegistries {
}
