// Stand-in for Minecraft's attribute: a name, a default value and the range its value is kept in.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;
    final double defaultValue;
    private final double min;
    private final double max;

    Attribute(String name, double defaultValue, double min, double max) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    double sanitize(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return name;
    }
}
