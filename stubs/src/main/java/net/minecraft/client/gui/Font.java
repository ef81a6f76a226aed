// Stand-in for Minecraft's font: every character is the same width.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width(text) */
    public int m_92895_(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** plainSubstrByWidth(text, width) */
    public String m_92834_(String text, int width) {
        return text.substring(0, Math.max(0, Math.min(text.length(), width / CHAR_WIDTH)));
    }
}
