// Stand-in for Minecraft's attribute instance: a base value and modifiers by id; its value is computed from them.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private final double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.defaultValue;
    }

    /** getModifier */
    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }

    /** addTransientModifier */
    public void m_22118_(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.m_22209_(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /** removeModifier(id) */
    public void m_22120_(UUID id) { modifiers.remove(id); }

    /** getValue: base plus additions, then each total multiplier, kept in the attribute's range */
    public double m_22135_() {
        double value = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.operation == AttributeModifier.Operation.ADDITION) value += modifier.amount;
        }
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.operation == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0D + modifier.amount;
        }
        return attribute.sanitize(value);
    }
}
