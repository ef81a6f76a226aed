// Stand-in for Minecraft's client options.
package net.minecraft.client;

public class Options {
    /** hideGui */
    public boolean f_92062_;
}
