// Stand-in for Minecraft's text style (colour and formats).
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));
    private final Integer color;
    private final Set<ChatFormatting> formats;

    private Style(Integer color, Set<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    /**
     * Stores colour and reset as formats; Minecraft's sets the colour or empties the style.
     */
    Style with(ChatFormatting format) {
        Set<ChatFormatting> next = EnumSet.copyOf(formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : formats);
        next.add(format);
        return new Style(color, next);
    }

    /** withColor(rgb) */
    public Style m_178520_(int rgb) {
        return new Style(rgb, formats);
    }

    public Integer color() { return color; }
    public Set<ChatFormatting> formats() { return formats; }
}
