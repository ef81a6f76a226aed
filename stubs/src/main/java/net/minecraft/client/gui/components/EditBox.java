// Stand-in for Minecraft's text field: its value, max length, filter, hint and cursor; it draws its value (or hint).
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Predicate<String> filter = text -> true;
    private Component hint;
    private int cursor;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** getValue */
    public String m_94155_() { return value; }

    /** setValue: ignored if the filter rejects it; cut to the max length; the cursor goes to the end */
    public void m_94144_(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
    }

    /** setMaxLength: cuts the value if it is longer */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
        }
    }

    /** setFilter */
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }

    /** setHint */
    public void m_257771_(Component hint) { this.hint = hint; }

    /** moveCursorTo */
    public void m_94196_(int position) { cursor = Math.max(0, Math.min(value.length(), position)); }

    /** renderWidget: the value as far as it fits, else the hint while unfocused */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int textX = m_252754_() + 4, textY = m_252907_() + (height - 8) / 2;
        if (!value.isEmpty()) graphics.m_280056_(font, font.m_92834_(value, width - 8), textX, textY, 0xE0E0E0, true);
        else if (hint != null && !m_93696_()) graphics.m_280614_(font, hint, textX, textY, 0x707070, false);
    }
}
