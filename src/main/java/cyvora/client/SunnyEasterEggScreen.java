/*
 * Shows a full black screen with two centered lines of text and one Close button that calls
 * m_7379_.
 */
package cyvora.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class SunnyEasterEggScreen extends Screen {
    public SunnyEasterEggScreen() {
        super(Component.m_237113_("Sunny"));
    }

    @Override protected void m_7856_() {
        int buttonWidth = 120;
        int buttonHeight = 20;
        // Centers the button horizontally; a width of 320 gives x = 100.
        int x = (this.f_96543_ - buttonWidth) / 2;
        int y = this.f_96544_ / 2 + 18;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), button -> this.m_7379_())
                .m_252987_(x, y, buttonWidth, buttonHeight).m_253136_());
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Paints the whole screen opaque black first. super runs last so the Close button is drawn
        // over the text layer.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000000);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("you found an easter egg"), this.f_96543_ / 2,
                this.f_96544_ / 2 - 24, 0xFFFFE45C);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("private consequences build"), this.f_96543_ / 2,
                this.f_96544_ / 2 - 10, 0xFF777777);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
