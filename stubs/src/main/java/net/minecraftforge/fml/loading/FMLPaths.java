// Stand-in for Minecraft's FMLPaths.
package net.minecraftforge.fml.loading;

public class FMLPaths {
}
