// Stand-in for Minecraft's walk animation state: a speed easing toward a target.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;

    /** update(targetSpeed, factor) */
    public void m_267566_(float targetSpeed, float factor) {
        // Previous speed and walk position are not tracked here, unlike in Minecraft.
        speed += (targetSpeed - speed) * factor;
    }

    /** speed */
    public float m_267731_() { return speed; }
}
