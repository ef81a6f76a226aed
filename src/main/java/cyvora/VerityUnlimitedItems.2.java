package cyvora;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import cyvora.network.ControlNetwork;
import cyvora.registry.ModItems;

@Mod(VerityUnlimitedItems.MOD_ID)
public final class VerityUnlimitedItems {
    public static final String MOD_ID = "sunny_op_panel";
    public static final String MOD_VERSION = "1.1.4";

    public VerityUnlimitedItems() {
        ModItems.ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ControlNetwork.register();
    }
}
