// Stand-in for Minecraft's AbstractSliderButton.
package net.minecraft.client.gui.components;

public class AbstractSliderButton {
}
