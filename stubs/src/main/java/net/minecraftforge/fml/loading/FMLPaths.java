// Stand-in for Forge's FMLPaths: the config folder under the game folder (system property sunny.gameDir, else run/).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of(System.getProperty("sunny.gameDir", "run")).resolve("config");
    }
}
