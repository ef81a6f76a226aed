/*
 * Record bundling one reading of bodyguard settings and live state. It holds mode, formation,
 * range, targeting and ally options, with area position, head face and ally data as strings. It
 * also holds the desired and alive counts and separate name, assignment, health, max health and
 * target fields for two guards.
 */
package cyvora.control;

public record BodyguardStatusSnapshot(
        BodyguardMode mode,
        boolean hold,
        BodyguardFormation formation,
        BodyguardRange range,
        boolean superMode,
        BodyguardTargetPriority priority,
        boolean protectArea,
        String areaPosition,
        boolean rescueOwner,
        boolean superEffects,
        int ceaseFireTicks,
        String headFace,
        String guardNameOne,
        String guardNameTwo,
        BodyguardParticleColor particleColor,
        boolean bodyguardGlow,
        String allies,
        boolean protectAllies,
        boolean allyCommands,
        String guardOneAssignment,
        String guardTwoAssignment,
        int desiredCount,
        int aliveCount,
        float healthOne,
        float maxHealthOne,
        String targetOne,
        float healthTwo,
        float maxHealthTwo,
        String targetTwo
) {
}
