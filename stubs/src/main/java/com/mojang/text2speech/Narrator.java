// Stand-in for Mojang's text2speech narrator: nothing is spoken here, it keeps the line it is saying.
package com.mojang.text2speech;

public class Narrator {
    private static final Narrator NARRATOR = new Narrator();

    /** The line being spoken; null when nothing is (or it was cleared). */
    public volatile String saying;

    public static Narrator getNarrator() {
        return NARRATOR;
    }

    public void say(String msg, boolean interrupt) {
        saying = msg;
    }

    public void clear() {
        saying = null;
    }
}
