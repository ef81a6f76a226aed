// Stand-in for Minecraft's level: its entities, game and day time, and blocks kept sparsely (air by default).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level {
    /** OVERWORLD */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    /** The surface height of a column with no blocks placed in it: the world's implied ground level. */
    public static final int GROUND_LEVEL = 64;
    private static final int MIN_BUILD_HEIGHT = -64;

    /** isClientSide */
    public final boolean f_46443_;
    protected final List<Entity> entities;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    protected long dayTime;

    protected Level(boolean clientSide) {
        this(clientSide, new ArrayList<>());
    }

    /** A level that shares another's entity list: the client's view of the integrated server's level. */
    protected Level(boolean clientSide, List<Entity> entities) {
        this(clientSide, entities, f_46428_);
    }

    protected Level(boolean clientSide, List<Entity> entities, ResourceKey<Level> dimension) {
        this.f_46443_ = clientSide;
        this.entities = entities;
        this.dimension = dimension;
    }

    /** dimension */
    /** The live entity list (the host console shares it with the client's level). */
    public List<Entity> entities() { return entities; }

    public ResourceKey<Level> m_46472_() { return dimension; }
    /** getGameTime */
    public long m_46467_() { return gameTime; }
    /** getDayTime */
    public long m_46468_() { return dayTime; }
    /** getMinBuildHeight */
    public int m_141937_() { return MIN_BUILD_HEIGHT; }
    /** damageSources */
    public DamageSources m_269111_() { return damageSources; }

    /** playSound: sounds play nothing here. */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // ---- entities (removed ones are skipped) ----

    /** addFreshEntity: false if an entity with that UUID is already here. */
    public boolean m_7967_(Entity entity) {
        for (Entity present : entities) if (present.m_20148_().equals(entity.m_20148_())) return false;
        entities.add(entity);
        return true;
    }

    /** getEntity(id) */
    public Entity m_6815_(int id) {
        for (Entity entity : entities) if (!entity.m_213877_() && entity.m_19879_() == id) return entity;
        return null;
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof Player player && !player.m_213877_()) players.add(player);
        return players;
    }

    /** getPlayerByUUID */
    public Player m_46003_(UUID id) {
        for (Player player : m_6907_()) if (player.m_20148_().equals(id)) return player;
        return null;
    }

    /** getEntities(except, area, filter): entities whose box meets the area. */
    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities)) {
            if (entity != except && !entity.m_213877_() && entity.m_20191_().m_82381_(area) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    /** getEntitiesOfClass(type, area, filter) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities)) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    // ---- blocks ----

    /** getBlockState: air where nothing was placed. */
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /** setBlock: true if the state changed. The flags (updates, neighbours) mean nothing here. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockState previous = m_8055_(pos);
        if (state.m_60795_()) blocks.remove(pos.m_7949_());
        else blocks.put(pos.m_7949_(), state);
        return !previous.equals(state);
    }

    /** destroyBlock: the block becomes air; true if there was one. No drops are made here. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        if (m_8055_(pos).m_60795_()) return false;
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * getHeightmapPos: the position above the column's highest block with a collision shape, or at the
     * implied ground level (64) when the column has none.
     */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        int top = Integer.MIN_VALUE;
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos at = entry.getKey();
            if (at.m_123341_() == pos.m_123341_() && at.m_123343_() == pos.m_123343_()
                    && !entry.getValue().m_60812_(this, at).m_83281_()) {
                top = Math.max(top, at.m_123342_() + 1);
            }
        }
        return new BlockPos(pos.m_123341_(), top == Integer.MIN_VALUE ? GROUND_LEVEL : top, pos.m_123343_());
    }

    /** noCollision(entity, box): no block's collision shape meets the box. */
    public boolean m_45756_(Entity entity, AABB box) {
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            VoxelShape shape = entry.getValue().m_60812_(this, entry.getKey());
            if (!shape.m_83281_() && placed(shape, entry.getKey()).m_82381_(box)) return false;
        }
        return true;
    }

    /** clip: walks the blocks the segment passes through, in order, and stops at the first collision shape it meets. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        Vec3 delta = to.m_82546_(from);
        int[] cell = {floor(from.f_82479_), floor(from.f_82480_), floor(from.f_82481_)};
        int[] last = {floor(to.f_82479_), floor(to.f_82480_), floor(to.f_82481_)};
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] move = {delta.f_82479_, delta.f_82480_, delta.f_82481_};
        int[] step = new int[3];
        double[] nextT = new double[3];
        double[] stepT = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = (int) Math.signum(move[axis]);
            if (step[axis] == 0) {
                nextT[axis] = Double.POSITIVE_INFINITY;
                stepT[axis] = Double.POSITIVE_INFINITY;
            } else {
                double boundary = step[axis] > 0 ? cell[axis] + 1 : cell[axis];
                nextT[axis] = (boundary - start[axis]) / move[axis];
                stepT[axis] = Math.abs(1.0D / move[axis]);
            }
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockHitResult hit = clipBlock(pos, from, to);
            if (hit != null) return hit;
            if (cell[0] == last[0] && cell[1] == last[1] && cell[2] == last[2]) break;
            int axis = nextT[0] <= nextT[1] && nextT[0] <= nextT[2] ? 0 : nextT[1] <= nextT[2] ? 1 : 2;
            if (nextT[axis] > 1.0D) break;
            cell[axis] += step[axis];
            nextT[axis] += stepT[axis];
        }
        return BlockHitResult.m_82426_(to, Direction.m_122372_(-delta.f_82479_, -delta.f_82480_, -delta.f_82481_), BlockPos.m_274446_(to));
    }

    private BlockHitResult clipBlock(BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = blocks.get(pos);
        if (state == null) return null;
        VoxelShape shape = state.m_60812_(this, pos);
        if (shape.m_83281_()) return null;
        AABB box = placed(shape, pos);
        Vec3 delta = to.m_82546_(from);
        if (from.f_82479_ >= box.f_82288_ && from.f_82479_ <= box.f_82291_ && from.f_82480_ >= box.f_82289_
                && from.f_82480_ <= box.f_82292_ && from.f_82481_ >= box.f_82290_ && from.f_82481_ <= box.f_82293_) {
            return new BlockHitResult(from, Direction.m_122372_(-delta.f_82479_, -delta.f_82480_, -delta.f_82481_), pos, true);
        }
        Optional<Vec3> hit = box.m_82371_(from, to);
        return hit.map(at -> new BlockHitResult(at, faceAt(box, at, delta), pos, false)).orElse(null);
    }

    /** The face of the box the point lies on, preferring the one the ray came in through. */
    private static Direction faceAt(AABB box, Vec3 at, Vec3 delta) {
        double epsilon = 1.0E-7D;
        if (delta.f_82479_ > 0 && Math.abs(at.f_82479_ - box.f_82288_) < epsilon) return Direction.WEST;
        if (delta.f_82479_ < 0 && Math.abs(at.f_82479_ - box.f_82291_) < epsilon) return Direction.EAST;
        if (delta.f_82480_ > 0 && Math.abs(at.f_82480_ - box.f_82289_) < epsilon) return Direction.DOWN;
        if (delta.f_82480_ < 0 && Math.abs(at.f_82480_ - box.f_82292_) < epsilon) return Direction.UP;
        if (delta.f_82481_ > 0 && Math.abs(at.f_82481_ - box.f_82290_) < epsilon) return Direction.NORTH;
        return Direction.SOUTH;
    }

    private static AABB placed(VoxelShape shape, BlockPos pos) {
        return shape.m_83215_().m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    private static int floor(double value) {
        return (int) Math.floor(value);
    }
}
