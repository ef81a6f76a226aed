// Stand-in for Minecraft's render types; only named here, nothing renders.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LIGHTNING = new RenderType();

    /** lightning */
    public static RenderType m_110502_() { return LIGHTNING; }
}
