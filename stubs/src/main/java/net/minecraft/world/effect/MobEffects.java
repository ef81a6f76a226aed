// Stand-in for Minecraft's mob effect registry: the effects the mod applies.
package net.minecraft.world.effect;

/**
 * Only the fourteen effects listed exist here; the game registers many more, and these carry only
 * a name, not color or category.
 */
public class MobEffects {
    /** MOVEMENT_SPEED */
    public static final MobEffect f_19596_ = new MobEffect("speed");
    /** MOVEMENT_SLOWDOWN */
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    /** DIG_SPEED */
    public static final MobEffect f_19598_ = new MobEffect("haste");
    /** DAMAGE_BOOST */
    public static final MobEffect f_19600_ = new MobEffect("strength");
    /** JUMP */
    public static final MobEffect f_19603_ = new MobEffect("jump_boost");
    /** REGENERATION */
    public static final MobEffect f_19605_ = new MobEffect("regeneration");
    /** DAMAGE_RESISTANCE */
    public static final MobEffect f_19606_ = new MobEffect("resistance");
    /** FIRE_RESISTANCE */
    public static final MobEffect f_19607_ = new MobEffect("fire_resistance");
    /** WATER_BREATHING */
    public static final MobEffect f_19608_ = new MobEffect("water_breathing");
    /** BLINDNESS */
    public static final MobEffect f_19610_ = new MobEffect("blindness");
    /** NIGHT_VISION */
    public static final MobEffect f_19611_ = new MobEffect("night_vision");
    /** WEAKNESS */
    public static final MobEffect f_19613_ = new MobEffect("weakness");
    /** GLOWING */
    public static final MobEffect f_19619_ = new MobEffect("glowing");
    /** DARKNESS */
    public static final MobEffect f_216964_ = new MobEffect("darkness");
}
