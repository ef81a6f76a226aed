// Stand-in for Minecraft's math helpers.
package net.minecraft.util;

public class Mth {
    /** lerp */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** clamp */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** atan2 */
    public static double m_14136_(double y, double x) {
        // Exact Math.atan2, where the game uses a table-based approximation.
        return Math.atan2(y, x);
    }

    /** wrapDegrees: the same angle in [-180, 180). */
    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }
}
