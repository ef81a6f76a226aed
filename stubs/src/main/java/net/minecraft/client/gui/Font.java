// Stand-in for Minecraft's font: every character is the same width; text drawn in the world is recorded by the buffers.
package net.minecraft.client.gui;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class Font {
    public static final int CHAR_WIDTH = 6;
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width(text) */
    public int m_92895_(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** width(formatted text) */
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    /** plainSubstrByWidth(text, width) */
    public String m_92834_(String text, int width) {
        return text.substring(0, Math.max(0, Math.min(text.length(), width / CHAR_WIDTH)));
    }

    /** drawInBatch(text, x, y, color, shadow, matrix, buffers, mode, background, light): returns the end x */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        String string = text.getString();
        if (buffers instanceof MultiBufferSource.BufferSource source) source.text().add(string);
        return (int) x + m_92895_(string);
    }

    public enum DisplayMode {
        SEE_THROUGH
    }
}
