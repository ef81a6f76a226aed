// Stand-in for Minecraft's FormattedCharSequence: text ready to draw, kept as its plain characters.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The characters in display order, without styles. */
    String text();
}
