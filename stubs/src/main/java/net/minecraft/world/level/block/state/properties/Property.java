// Stand-in for Minecraft's block state property: a name and its value type.
package net.minecraft.world.level.block.state.properties;

public class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    public Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    /** getValueClass */
    public Class<T> m_61709_() { return valueClass; }

    @Override public String toString() { return name; }
}
