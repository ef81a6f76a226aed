// Stand-in for Minecraft's sound events: the ones the mod plays. Sounds play nothing here.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /** BEACON_ACTIVATE */
    public static final SoundEvent f_11736_ = of("block.beacon.activate");
    /** FIRECHARGE_USE */
    public static final SoundEvent f_11874_ = of("item.firecharge.use");
    /** GENERIC_EXPLODE */
    public static final SoundEvent f_11913_ = of("entity.generic.explode");
    /** ITEM_FRAME_PLACE */
    public static final SoundEvent f_12015_ = of("entity.item_frame.place");
    /** ITEM_PICKUP */
    public static final SoundEvent f_12019_ = of("entity.item.pickup");
    /** LIGHTNING_BOLT_THUNDER */
    public static final SoundEvent f_12090_ = of("entity.lightning_bolt.thunder");
    /** TOTEM_USE */
    public static final SoundEvent f_12513_ = of("item.totem.use");
    /** WOODEN_DOOR_CLOSE */
    public static final SoundEvent f_12626_ = of("block.wooden_door.close");
    /** WOODEN_DOOR_OPEN */
    public static final SoundEvent f_12627_ = of("block.wooden_door.open");
    /** AMETHYST_BLOCK_CHIME */
    public static final SoundEvent f_144243_ = of("block.amethyst_block.chime");
    /** a warden sound (which one is not confirmed; assumed the heartbeat) */
    public static final SoundEvent f_215750_ = of("entity.warden.heartbeat");
    /** WARDEN_ROAR */
    public static final SoundEvent f_215769_ = of("entity.warden.roar");
    /** WARDEN_SONIC_BOOM */
    public static final SoundEvent f_215771_ = of("entity.warden.sonic_boom");
    /** WARDEN_EMERGE */
    public static final SoundEvent f_215781_ = of("entity.warden.emerge");

    private static SoundEvent of(String path) {
        return new SoundEvent(new ResourceLocation(path));
    }
}
