// Stand-in for Minecraft's key mapping: a named key with its pending presses and held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
    }

    public String name() { return name; }

    /** A press of the key, as the keyboard handler counts it. */
    public void press() { clickCount++; }

    /** The key going down or up. */
    public void setDown(boolean down) { this.down = down; }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** isDown */
    public boolean m_90857_() { return down; }

    /** getTranslatedKeyMessage: the bound key's name, e.g. "O" */
    public Component m_90863_() {
        boolean plain = keyCode < 128 && Character.isLetterOrDigit((char) keyCode);
        return Component.m_237113_(plain ? String.valueOf((char) keyCode) : "Key " + keyCode);
    }
}
