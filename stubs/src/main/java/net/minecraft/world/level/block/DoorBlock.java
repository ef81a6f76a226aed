// Stand-in for Minecraft's door: two halves, facing a direction; a closed door's thin slab collides.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    /** FACING */
    public static final Property<Direction> f_52726_ = new Property<>("facing", Direction.class);
    /** HALF */
    public static final Property<DoubleBlockHalf> f_52730_ = new Property<>("half", DoubleBlockHalf.class);
    private static final double THICKNESS = 3.0D / 16.0D;

    DoorBlock(String path, float destroyTime) {
        super(path, destroyTime, false, Map.of(f_52726_, Direction.NORTH, f_52730_, DoubleBlockHalf.LOWER));
    }

    /** The slab on the side away from where the door faces. */
    @Override
    public VoxelShape collisionShape(BlockState state) {
        return switch (state.m_61143_(f_52726_)) {
            case SOUTH -> Shapes.m_83048_(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, THICKNESS);
            case WEST -> Shapes.m_83048_(1.0D - THICKNESS, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);
            case EAST -> Shapes.m_83048_(0.0D, 0.0D, 0.0D, THICKNESS, 1.0D, 1.0D);
            default -> Shapes.m_83048_(0.0D, 0.0D, 1.0D - THICKNESS, 1.0D, 1.0D, 1.0D);
        };
    }
}
