// Stand-in for Minecraft's AbstractButton.
package net.minecraft.client.gui.components;

public class AbstractButton {
}
