/*
 * While entity layers are being added on the client, attaches a new AscensionEyesLayer to the
 * player renderer of each skin the event lists.
 */
package cyvora.client;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import cyvora.VerityUnlimitedItems;

@Mod.EventBusSubscriber(
        modid = VerityUnlimitedItems.MOD_ID,
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT
)
public final class AscensionClientRegistration {
    private AscensionClientRegistration() {
    }

    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : event.getSkins()) {
            PlayerRenderer renderer = event.getSkin(skin);
            // Skins that return no player renderer are skipped instead of failing.
            if (renderer != null) {
                renderer.m_115326_(new AscensionEyesLayer(renderer));
            }
        }
    }
}
