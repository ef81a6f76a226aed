// Stand-in for Minecraft's server level: its server, saved data, weather, and the tick that moves time on.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private static final double PARTICLE_RANGE = 32.0D;
    private static final double LONG_PARTICLE_RANGE = 512.0D;
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final BlockPos sharedSpawnPos = new BlockPos(0, GROUND_LEVEL, 0);
    private int clearWeatherTime;
    private int rainTime;
    private int thunderTime;
    private boolean raining;
    private boolean thundering;

    public ServerLevel(MinecraftServer server) {
        this(server, Level.f_46428_);
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, new ArrayList<>(), dimension);
        this.server = server;
    }

    /** One game tick: game time and day time move on by one; removed entities leave the level. */
    public void tick() {
        gameTime++;
        dayTime++;
        entities.removeIf(Entity::m_213877_);
    }

    /** getServer */
    public MinecraftServer m_7654_() { return server; }
    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }
    /** getDifficulty: the server's. */
    public Difficulty m_46791_() { return server.difficulty(); }
    /** getSharedSpawnPos */
    public BlockPos m_220360_() { return sharedSpawnPos; }
    /** setDayTime */
    public void m_8615_(long time) { dayTime = time; }

    /** setWeatherParameters(clearTime, weatherTime, raining, thundering) */
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = weatherTime;
        this.thunderTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    /** mayInteract: inside the world border (an integrated server has no spawn protection). */
    public boolean m_7966_(Player player, BlockPos pos) {
        return Math.abs(pos.m_123341_()) < 29_999_984 && Math.abs(pos.m_123343_()) < 29_999_984;
    }

    /** players */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof ServerPlayer player && !player.m_213877_()) players.add(player);
        return players;
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        List<Entity> present = new ArrayList<>();
        for (Entity entity : entities) if (!entity.m_213877_()) present.add(entity);
        return present;
    }

    /** getEntity(uuid) */
    public Entity m_8791_(UUID id) {
        for (Entity entity : entities) if (!entity.m_213877_() && entity.m_20148_().equals(id)) return entity;
        return null;
    }

    /** sendParticles: draws nothing; answers how many players here are close enough to be sent them. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (Player player : m_6907_()) if (inRange(player, x, y, z, PARTICLE_RANGE)) sent++;
        return sent;
    }

    /** sendParticles to one player: draws nothing; true if that player is here and close enough. */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean longDistance,
            double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return player.m_9236_() == this && inRange(player, x, y, z, longDistance ? LONG_PARTICLE_RANGE : PARTICLE_RANGE);
    }

    private static boolean inRange(Entity entity, double x, double y, double z, double range) {
        double ex = entity.m_20185_() - x;
        double ey = entity.m_20186_() - y;
        double ez = entity.m_20189_() - z;
        return ex * ex + ey * ey + ez * ez < range * range;
    }
}
