// Stand-in for the Verity mod's main class: the host loads it (ModLoader.load) before the add-on.
package varmite.verity;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import varmite.verity.environment.items.ModItems;

@Mod("verity")
public final class VerityMod {
    public VerityMod() {
        ModItems.ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
