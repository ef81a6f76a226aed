/*
 * Draws a morph status panel in the top-left corner after the GUI renders, whenever the local
 * player has a morph state and the HUD is not hidden. The MONSTER form gets a tall panel showing
 * the hunt target, predator vision, pounce and roar cooldowns, rage (a timer while active,
 * otherwise a charge bar), panic time and key hints. Every other form gets a short panel with two
 * hint lines. Tick counts are shown as seconds at 20 ticks per second.
 */
package cyvora.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sunny_op_panel", value = Dist.CLIENT)
public final class MorphHudOverlay {
    private MorphHudOverlay() {}

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) return;
        ClientMorphState.State state = ClientMorphState.get(minecraft.f_91074_.m_20148_());
        if (state == null) return;

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = minecraft.f_91062_;
        int x = 8, y = 8;
        boolean monster = "MONSTER".equals(state.form());
        // The heights fit the text rows used below: 52 covers the two hint lines, and 122 reaches
        // past the controls line drawn at y + 110.
        int width = 190, height = monster ? 122 : 52;
        int accent = monster ? 0xFFFF3B30 : 0xFFFFE24A;

        // A translucent backdrop is drawn first, then a 3-pixel accent stripe on the left edge,
        // then an outline on top.
        graphics.m_280509_(x, y, x + width, y + height, 0xC810141A);
        graphics.m_280509_(x, y, x + 3, y + height, accent);
        graphics.m_280637_(x, y, width, height, 0xAA667180);
        graphics.m_280614_(font, Component.m_237113_(monster ? "MONSTER FORM" : "VERITY MORPH"),
                x + 9, y + 7, accent, true);

        if (!monster) {
            graphics.m_280614_(font, Component.m_237113_("R  Sequence / switch body"), x + 9, y + 23, 0xFFE8EDF5, false);
            graphics.m_280614_(font, Component.m_237113_("O  OP menu   Hold R  Restore"), x + 9, y + 36, 0xFFB8C0CC, false);
            return;
        }

        // A blank target name while hunting shows ACTIVE, and names wider than 128 pixels are
        // shortened.
        String hunt = state.hunting()
                ? trim(font, state.huntTargetName().isBlank() ? "ACTIVE" : state.huntTargetName(), 128)
                : "OFF";
        graphics.m_280614_(font, Component.m_237113_("H Hunt  " + hunt), x + 9, y + 22,
                state.hunting() ? 0xFFFF6666 : 0xFF8B949E, false);
        graphics.m_280614_(font, Component.m_237113_("VISION  " + (state.predatorVision() ? "ON" : "OFF")),
                x + 9, y + 35, state.predatorVision() ? 0xFFFF7777 : 0xFF8B949E, false);

        graphics.m_280614_(font, Component.m_237113_("F  POUNCE  " + cooldown(state.pounceCooldownTicks())),
                x + 9, y + 50, cooldownColor(state.pounceCooldownTicks()), false);
        graphics.m_280614_(font, Component.m_237113_("C  ROAR      " + cooldown(state.roarCooldownTicks())),
                x + 9, y + 63, cooldownColor(state.roarCooldownTicks()), false);

        if (state.rageActive()) {
            graphics.m_280614_(font, Component.m_237113_("RAGE MODE  " + cooldown(state.rageTicks())), x + 9, y + 78, 0xFFFF5A5A, false);
            // While rage is active, the bar is always drawn full and the remaining rage time is
            // shown as text.
            drawBar(graphics, x + 9, y + 91, 124, 5, 1.0f, 0xFF451010, 0xFFFF2A2A);
        } else {
            graphics.m_280614_(font, Component.m_237113_("Rage"), x + 9, y + 78, 0xFFB8C0CC, false);
            // rageAtSync is read on a 0 to 100 scale and clamped to 0..1. For example, 45 gives
            // 0.45 and fills round(124 × 0.45) = 56 pixels.
            drawBar(graphics, x + 42, y + 81, 124, 5, Math.min(1.0f, Math.max(0.0f, state.rageAtSync() / 100.0f)), 0xFF2A1515, 0xFFFF5555);
        }
        if (state.panicActive())
            graphics.m_280614_(font, Component.m_237113_("PANIC  " + cooldown(state.panicTicks())), x + 9, y + 99, 0xFFFFD866, false);

        graphics.m_280614_(font, Component.m_237113_("X Vision  V Grab  Space Climb"), x + 9, y + 110,
                0xFFB8C0CC, false);
    }

    private static String trim(Font font, String value, int width) {
        // Over-wide text is cut to width − 8 pixels before "..." is added. For example, a width of
        // 128 keeps a 120-pixel prefix.
        return font.m_92895_(value) <= width ? value : font.m_92834_(value, width - 8) + "...";
    }

    private static String cooldown(int ticks) {
        // Zero or negative ticks read READY. Otherwise, for example, 30 ticks gives 1.5s.
        // Locale.ROOT keeps the decimal separator a dot in every locale.
        return ticks <= 0 ? "READY" : String.format(Locale.ROOT, "%.1fs", ticks / 20.0f);
    }

    private static int cooldownColor(int ticks) { return ticks <= 0 ? 0xFF72E38D : 0xFFFFAA66; }

    private static void drawBar(GuiGraphics graphics, int x, int y, int width, int height,
                                float progress, int background, int foreground) {
        graphics.m_280509_(x, y, x + width, y + height, background);
        int filled = Math.round(width * progress);
        // A fill of zero pixels is skipped, so an empty bar shows only its background and outline.
        if (filled > 0) graphics.m_280509_(x, y, x + filled, y + height, foreground);
        graphics.m_280637_(x, y, width, height, 0xAA000000);
    }
}
