// Stand-in for Minecraft's blocks: the ones the mod uses, plus stone and an oak door for the console's setblock.
package net.minecraft.world.level.block;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Blocks {
    private static final Map<ResourceLocation, Block> BY_ID = new LinkedHashMap<>();

    /** AIR */
    public static final Block f_50016_ = register(new Block("air", 0.0F, false));
    /** STONE */
    public static final Block f_50069_ = register(new Block("stone", 1.5F, true));
    /** REDSTONE_WIRE */
    public static final Block f_50088_ = register(new Block("redstone_wire", 0.0F, false));
    /** OAK_DOOR */
    public static final Block f_50154_ = register(new DoorBlock("oak_door", 3.0F));

    private static Block register(Block block) {
        BY_ID.put(block.id(), block);
        return block;
    }

    /** Every block above by its id (minecraft:stone...). */
    public static Map<ResourceLocation, Block> byId() {
        return Collections.unmodifiableMap(BY_ID);
    }
}
