// Stand-in for Forge's FMLEnvironment: this host is one JVM with both sides, like single-player.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Always CLIENT here; Forge sets DEDICATED_SERVER on dedicated servers.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
