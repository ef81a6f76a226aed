// Stand-in for Minecraft's GUI widget: position, size, message, tooltip and active/visible/hovered/focused flags.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable {
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    /** isHovered: the mouse was over the widget when last drawn */
    protected boolean f_93622_;
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** getX */
    public int m_252754_() { return x; }
    /** getY */
    public int m_252907_() { return y; }
    /** getWidth */
    public int m_5711_() { return width; }
    /** getHeight */
    public int m_93694_() { return height; }
    /** getMessage */
    public Component m_6035_() { return message; }
    /** setMessage */
    public void m_93666_(Component message) { this.message = message; }
    /** setTooltip */
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }
    public Tooltip tooltip() { return tooltip; }
    /** isFocused */
    public boolean m_93696_() { return focused; }
    /** setFocused */
    public void m_93692_(boolean focused) { this.focused = focused; }
    /** isMouseOver */
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** The widget's response to a click: buttons press, others ignore it. */
    public void onClick() {
    }

    /** render: draws the widget if it is visible */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** updateWidgetNarration: nothing is narrated here */
    protected void m_168797_(NarrationElementOutput output) {
    }

    /** defaultButtonNarrationText: nothing is narrated here */
    protected void m_168802_(NarrationElementOutput output) {
    }
}
