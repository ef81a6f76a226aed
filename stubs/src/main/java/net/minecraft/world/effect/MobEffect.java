// Stand-in for Minecraft's mob effect: a named effect kind (speed, blindness...).
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;

    MobEffect(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
