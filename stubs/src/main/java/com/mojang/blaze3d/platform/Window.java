// Stand-in for Mojang's game window: its GUI scale and the GUI-scaled size screens are laid out in.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;
    private final double guiScale;

    /**
     * Sizes stay fixed here; the game's window recomputes them on rescale.
     */
    public Window(int guiScaledWidth, int guiScaledHeight, double guiScale) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
        this.guiScale = guiScale;
    }

    /** getGuiScaledWidth */
    public int m_85445_() { return guiScaledWidth; }
    /** getGuiScaledHeight */
    public int m_85446_() { return guiScaledHeight; }
    /** getGuiScale */
    public double m_85449_() { return guiScale; }
}
