// Stand-in for Minecraft's screen: title, size and the widgets it holds; clicks go to the widget under the mouse.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** getTitle */
    public Component m_96636_() { return f_96539_; }

    /** The widgets added, in order. */
    public List<AbstractWidget> widgets() { return widgets; }

    /** init(minecraft, width, height): clears the widgets and builds them again. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    /** init */
    protected void m_7856_() {
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        m_169413_();
        m_7856_();
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() {
        widgets.clear();
    }

    /** tick */
    public void m_86600_() {
    }

    /** renderBackground: only shades the world behind */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** render: draws every widget */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable widget : widgets) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** mouseClicked: a left click on an active, visible widget clicks it and focuses it */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        for (AbstractWidget widget : new ArrayList<>(widgets)) {
            if (!widget.m_5953_(mouseX, mouseY)) continue;
            for (AbstractWidget other : widgets) other.m_93692_(other == widget);
            widget.onClick();
            return true;
        }
        return false;
    }

    /** mouseReleased: no widget here reacts to a release */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseDragged: no widget here reacts to a drag */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    /** mouseScrolled: no widget here reacts to scrolling */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** onClose */
    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    /** isPauseScreen */
    public boolean m_7043_() { return true; }
}
