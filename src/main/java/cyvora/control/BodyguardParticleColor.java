/*
 * Preset colours for bodyguard dust particles, each stored as red, green and blue floats between 0
 * and 1. A colour is turned into a DustParticleOptions when asked for, and next() moves through
 * the eight colours in declaration order.
 */
package cyvora.control;

import net.minecraft.core.particles.DustParticleOptions;

import org.joml.Vector3f;

public enum BodyguardParticleColor {
    RED("Red", 1.0F, 0.1F, 0.1F),
    ORANGE("Orange", 1.0F, 0.45F, 0.05F),
    YELLOW("Yellow", 1.0F, 0.9F, 0.1F),
    GREEN("Green", 0.1F, 1.0F, 0.2F),
    CYAN("Cyan", 0.1F, 0.9F, 1.0F),
    BLUE("Blue", 0.15F, 0.3F, 1.0F),
    PURPLE("Purple", 0.75F, 0.2F, 1.0F),
    WHITE("White", 1.0F, 1.0F, 1.0F);

    private final String displayName;
    private final float red;
    private final float green;
    private final float blue;

    BodyguardParticleColor(String displayName, float red, float green, float blue) {
        this.displayName = displayName;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Builds a new options object on every call, with 1.0 as the second constructor argument.
     */
    public DustParticleOptions particle() {
        return new DustParticleOptions(new Vector3f(red, green, blue), 1.0F);
    }

    /**
     * WHITE is last with ordinal 7, so (7 + 1) % 8 = 0 wraps back to RED.
     */
    public BodyguardParticleColor next() {
        BodyguardParticleColor[] colors = values();
        return colors[(ordinal() + 1) % colors.length];
    }
}
