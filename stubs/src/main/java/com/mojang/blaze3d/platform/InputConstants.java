// Stand-in for Mojang's input constants: the kinds of input a key mapping binds.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        /**
         * The real enum also has SCANCODE and MOUSE.
         */
        KEYSYM
    }
}
