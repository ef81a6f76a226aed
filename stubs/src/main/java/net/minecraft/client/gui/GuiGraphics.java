// Stand-in for Minecraft's GUI drawing context: records the text drawn (tooltips too); shapes, textures and items draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final List<String> text = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    /** The lines of text drawn so far, in order. */
    public List<String> text() {
        return text;
    }

    /** pose */
    public PoseStack m_280168_() { return pose; }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    /** blit(texture, x, y, width, height, u, v, regionWidth, regionHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /** renderTooltip(font, lines, x, y) */
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        for (FormattedCharSequence line : lines) text.add(line.text());
    }

    /** drawCenteredString(font, component, x, y, color) */
    public void m_280653_(Font font, Component component, int x, int y, int color) {
        text.add(component.getString());
    }

    /** drawCenteredString(font, string, x, y, color) */
    public void m_280137_(Font font, String string, int x, int y, int color) {
        text.add(string);
    }

    /** drawString(font, component, x, y, color, shadow): returns the end x */
    public int m_280614_(Font font, Component component, int x, int y, int color, boolean shadow) {
        return m_280056_(font, component.getString(), x, y, color, shadow);
    }

    /** drawString(font, string, x, y, color, shadow): returns the end x */
    public int m_280056_(Font font, String string, int x, int y, int color, boolean shadow) {
        text.add(string);
        // Ignores the shadow flag; Minecraft returns one more when it draws a shadow.
        return x + font.m_92895_(string);
    }
}
