/*
 * After the in-game GUI is drawn, paints a 214 by 112 pixel panel at the top-left corner listing
 * the ascension abilities, but only while the local player's synced state is fused. Each ability
 * row reads the bound key's current name through key(), so rebinding a key changes its label
 * without a restart.
 */
package cyvora.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import cyvora.VerityUnlimitedItems;

@Mod.EventBusSubscriber(modid = VerityUnlimitedItems.MOD_ID, value = Dist.CLIENT)
public final class AscensionHudOverlay {
    private AscensionHudOverlay() {
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn when there is no local player or when that options flag is set.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        ClientAscensionState.State state = ClientAscensionState.get(minecraft.f_91074_.m_20148_());
        // A state that exists but is not fused draws nothing.
        if (state == null || !state.fused()) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        Font font = minecraft.f_91062_;
        int x = 8;
        int y = 8;
        int width = 214;
        int height = 112;
        // Colours are ARGB with an FF alpha, so they are opaque; the background's D0 alpha (208 of
        // 255) leaves it slightly see-through.
        int yellow = 0xFFFFD84A;
        // The order matters because later calls paint over earlier ones: first the dark
        // background, then a 3-pixel yellow strip on the left edge, then the panel-sized call in
        // muted gold.
        graphics.m_280509_(x, y, x + width, y + height, 0xD010141A);
        graphics.m_280509_(x, y, x + 3, y + height, yellow);
        graphics.m_280637_(x, y, width, height, 0xAA8A7835);
        // Rows sit 9 pixels in from x, at offsets 7, 22, 39, 52, 65, 80 and 96 below y. Only the
        // title passes true as the last argument.
        graphics.m_280614_(font, Component.m_237113_("ASCENDED VERITY"), x + 9, y + 7, yellow, true);
        graphics.m_280614_(font, Component.m_237113_("IMMORTAL  FLIGHT  JUDGEMENT"),
                x + 9, y + 22, 0xFF72E38D, false);
        graphics.m_280614_(font, Component.m_237113_(
                key(ClientKeyHandler.ASCENSION_GAZE) + "  Void Gaze    "
                        + key(ClientKeyHandler.ASCENSION_TIME_STOP) + "  Stop Time"),
                x + 9, y + 39, 0xFFE8EDF5, false);
        graphics.m_280614_(font, Component.m_237113_(
                key(ClientKeyHandler.ASCENSION_REALITY_BREAK) + "  Reality Break  "
                        + key(ClientKeyHandler.ASCENSION_DARKNESS) + "  Darkness"),
                x + 9, y + 52, 0xFFCE9CFF, false);
        graphics.m_280614_(font, Component.m_237113_(
                key(ClientKeyHandler.ASCENSION_STORM) + "  Verity Storm  "
                        + key(ClientKeyHandler.ASCENSION_TELEPORT) + "  Teleport"),
                x + 9, y + 65, 0xFFB8C0CC, false);
        graphics.m_280614_(font, Component.m_237113_(
                key(ClientKeyHandler.ASCENSION_ULTIMATE)
                        + "  ABSOLUTE FUSION  64 blocks"),
                x + 9, y + 80, 0xFFFF7168, false);
        graphics.m_280614_(font, Component.m_237113_(
                key(ClientKeyHandler.OPEN_MENU)
                        + "  Controls    Double jump  Fly"),
                x + 9, y + 96, 0xFFFFDFA0, false);
    }

    /**
     * Turns the mapping's display component into plain text so it can be joined into a label.
     */
    private static String key(KeyMapping mapping) {
        return mapping.m_90863_().getString();
    }
}
