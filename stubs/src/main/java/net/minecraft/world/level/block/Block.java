// Stand-in for Minecraft's block: an id, a hardness, a collision shape and its default state.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final ResourceLocation id;
    private final float destroyTime;
    private final boolean fullCube;
    private final BlockState defaultState;

    /** A block with no properties; a full cube collides and has sturdy faces, else it has no collision. */
    Block(String path, float destroyTime, boolean fullCube) {
        this(path, destroyTime, fullCube, Map.of());
    }

    Block(String path, float destroyTime, boolean fullCube, Map<Property<?>, Comparable<?>> defaults) {
        this.id = new ResourceLocation(path);
        this.destroyTime = destroyTime;
        this.fullCube = fullCube;
        this.defaultState = new BlockState(this, defaults);
    }

    /** defaultBlockState */
    public BlockState m_49966_() { return defaultState; }

    public ResourceLocation id() { return id; }
    public boolean isAir() { return this == Blocks.f_50016_; }
    public float destroyTime() { return destroyTime; }

    public VoxelShape collisionShape(BlockState state) {
        return fullCube ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    public boolean faceSturdy(BlockState state, Direction face) {
        return fullCube;
    }

    @Override public String toString() { return "Block{" + id + "}"; }
}
