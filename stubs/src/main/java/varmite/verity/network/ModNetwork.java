// Stand-in for the Verity mod's network channel, carrying its speech messages.
package varmite.verity.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("verity", "main"), () -> "1", "1"::equals, "1"::equals);

    static {
        INSTANCE.registerMessage(0, PlayTtsPayload.class, PlayTtsPayload::encode, PlayTtsPayload::decode, PlayTtsPayload::handle);
    }

    private ModNetwork() {
    }
}
