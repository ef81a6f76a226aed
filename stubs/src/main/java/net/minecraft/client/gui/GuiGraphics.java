// Stand-in for Minecraft's GUI drawing context: records the text drawn; shapes draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> text = new ArrayList<>();

    /** The lines of text drawn so far, in order. */
    public List<String> text() {
        return text;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component component, int x, int y, int color) {
        text.add(component.getString());
    }

    /** drawString(font, component, x, y, color, shadow) */
    public int m_280614_(Font font, Component component, int x, int y, int color, boolean shadow) {
        text.add(component.getString());
        return x + font.m_92895_(component.getString());
    }
}
