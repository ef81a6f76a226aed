// Stand-in for Minecraft's chat component: text with style and siblings.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }

    /** The plain text of this component and its siblings. */
    @Override
    String getString();

    /** getVisualOrderText */
    default FormattedCharSequence m_7532_() {
        String text = getString();
        return () -> text;
    }
}
