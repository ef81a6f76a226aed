// Stand-in for Minecraft's entity: plain state (id, UUID, type, level, position, rotation, motion, flags, tags, riders).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final EntityType<?> type;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private Component customName;
    private boolean customNameVisible;
    private boolean noGravity;
    private boolean invisible;
    private boolean invulnerable;
    private boolean glowingTag;
    private int remainingFireTicks;
    private int airSupply = 300;
    private boolean removed;
    private final Set<String> tags = new LinkedHashSet<>();
    private final CompoundTag persistentData = new CompoundTag();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final RandomSource random = RandomSource.m_216327_();
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    /** xo */
    public double f_19854_;
    /** yo */
    public double f_19855_;
    /** zo */
    public double f_19856_;
    /** yRotO */
    public float f_19859_;
    /** xRotO */
    public float f_19860_;
    /** tickCount */
    public int f_19797_;
    /** noPhysics */
    public boolean f_19794_;
    /** fallDistance */
    public float f_19789_;
    /** hasImpulse */
    public boolean f_19812_;
    /** horizontalCollision */
    public boolean f_19862_;
    /** hurtMarked */
    public boolean f_19864_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getType */
    public EntityType<?> m_6095_() { return type; }
    /** getId */
    public int m_19879_() { return id; }
    /** getUUID */
    public UUID m_20148_() { return uuid; }
    /** setUUID */
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    /** setId */
    public void m_20234_(int id) { this.id = id; }
    /** level */
    public Level m_9236_() { return level; }
    /** getServer: the level's server on the server side, else null */
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }
    /** damageSources */
    public DamageSources m_269291_() { return level.m_269111_(); }
    /** getRandom */
    public RandomSource m_217043_() { return random; }
    /** getEntityData */
    public SynchedEntityData m_20088_() { return entityData; }
    public CompoundTag getPersistentData() { return persistentData; }

    /** The host's game tick: remembers the previous position and rotation and counts the tick. */
    public void m_8119_() {
        // Minecraft's tick runs the full base tick (fire and lava damage, portals, water,
        // movement), while this stub only records the previous position and rotation, counts the
        // tick and counts fire time down without hurting anyone.
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }

    // ---- position and rotation ----
    /** getX */
    public double m_20185_() { return x; }
    /** getY */
    public double m_20186_() { return y; }
    /** getZ */
    public double m_20189_() { return z; }
    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    /** moveTo(x, y, z) */
    public void m_6027_(double x, double y, double z) {
        m_6034_(x, y, z);
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
    }
    /** moveTo(position) */
    public void m_20219_(Vec3 position) { m_6027_(position.f_82479_, position.f_82480_, position.f_82481_); }
    /** moveTo(x, y, z, yRot, xRot) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6027_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = this.yRot;
        f_19860_ = this.xRot;
    }
    /** teleportTo(x, y, z) */
    public void m_6021_(double x, double y, double z) { m_6027_(x, y, z); }
    /** teleportTo(level, x, y, z, relative, yRot, xRot): moves here or into the other level */
    public boolean m_264318_(ServerLevel destination, double x, double y, double z, Set<RelativeMovement> relative,
                             float yRot, float xRot) {
        // Here the same object is added to the destination and stays in the old level's list.
        // Minecraft instead creates a copy of the entity in the new level and removes the old one.
        if (destination != level) {
            level = destination;
            destination.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
        return true;
    }
    /** getYRot */
    public float m_146908_() { return yRot; }
    /** getXRot */
    public float m_146909_() { return xRot; }
    /** setYRot */
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /** setXRot */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
    /** getLookAngle */
    public Vec3 m_20154_() { return viewVector(xRot, yRot); }
    /** getViewVector(partialTick) */
    public Vec3 m_20252_(float partialTick) {
        float pitch = partialTick == 1.0F ? xRot : f_19860_ + partialTick * (xRot - f_19860_);
        float yaw = partialTick == 1.0F ? yRot : f_19859_ + partialTick * (yRot - f_19859_);
        return viewVector(pitch, yaw);
    }

    private static Vec3 viewVector(float pitch, float yaw) {
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(-yaw);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    /** getBbWidth */
    public float m_20205_() { return type.width; }
    /** getBbHeight */
    public float m_20206_() { return type.height; }
    /** getEyeHeight */
    public float m_20192_() { return type.height * 0.85F; }
    /** getEyeY */
    public double m_20188_() { return y + m_20192_(); }
    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    /** getBoundingBox */
    public AABB m_20191_() {
        double half = type.width / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }
    /** distanceToSqr(entity) */
    public double m_20280_(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    /** distanceToSqr(position) */
    public double m_20238_(Vec3 position) { return distanceToSqr(position.f_82479_, position.f_82480_, position.f_82481_); }

    private double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- motion ----
    /** getDeltaMovement */
    public Vec3 m_20184_() { return deltaMovement; }
    /** setDeltaMovement(vector) */
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    /** setDeltaMovement(x, y, z) */
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    /** onGround */
    public boolean m_20096_() { return onGround; }
    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }
    /** isCrouching */
    public boolean m_6047_() { return shiftKeyDown; }
    /** isSprinting */
    public boolean m_20142_() { return sprinting; }

    // ---- names and flags ----
    /** getDisplayName: the custom name, else the type's name */
    public Component m_5446_() { return customName != null ? customName : type.name(); }
    /** getCustomName */
    public Component m_7770_() { return customName; }
    /** setCustomName */
    public void m_6593_(Component name) { this.customName = name; }
    /** setCustomNameVisible */
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }
    /** isNoGravity */
    public boolean m_20068_() { return noGravity; }
    /** setNoGravity */
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    /** isInvisible */
    public boolean m_20145_() { return invisible; }
    /** setInvisible */
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    /** isInvulnerable */
    public boolean m_20147_() { return invulnerable; }
    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    /** hasGlowingTag */
    public boolean m_146886_() { return glowingTag; }
    /** setGlowingTag */
    public void m_146915_(boolean glowing) { this.glowingTag = glowing; }
    /** isCurrentlyGlowing */
    public boolean m_142038_() { return glowingTag; }
    /** isSpectator */
    public boolean m_5833_() { return false; }
    /** isPickable */
    public boolean m_6087_() { return false; }
    /** hasPermissions(level): plain entities have none */
    public boolean m_20310_(int permissionLevel) { return permissionLevel <= 0; }
    /** sendSystemMessage: plain entities ignore messages */
    public void m_213846_(Component message) {
    }
    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() { return new CommandSourceStack(this); }

    /** getTags */
    public Set<String> m_19880_() { return tags; }
    /** addTag */
    public boolean m_20049_(String tag) { return tags.add(tag); }
    /** removeTag */
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    // ---- fire and air ----
    /** setSecondsOnFire */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    /** clearFire */
    public void m_20095_() { remainingFireTicks = 0; }
    /** getMaxAirSupply */
    public int m_6062_() { return 300; }
    /** setAirSupply */
    public void m_20301_(int air) { this.airSupply = air; }

    // ---- damage and removal ----
    /** hurt: a plain entity takes no damage */
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /** isAlive */
    public boolean m_6084_() { return !removed; }
    /** isRemoved */
    public boolean m_213877_() { return removed; }
    /** discard: marks the entity removed (the level's queries skip removed entities) and drops its riders */
    public void m_146870_() {
        removed = true;
        m_8127_();
        m_20153_();
    }

    // ---- riding ----
    /** getVehicle */
    public Entity m_20202_() { return vehicle; }
    /** isPassenger */
    public boolean m_20159_() { return vehicle != null; }
    /** getPassengers */
    public List<Entity> m_20197_() { return List.copyOf(passengers); }
    /** startRiding(vehicle, force) */
    public boolean m_7998_(Entity vehicle, boolean force) {
        // The force argument is ignored in this stub. Minecraft checks whether the vehicle can
        // take a passenger and whether this entity can ride, skipping some of those checks when
        // forced, and Forge posts its mount event. Only self-riding, null, removed entities and
        // riding cycles are refused here.
        if (vehicle == this || vehicle == null || vehicle.removed || removed) return false;
        for (Entity ride = vehicle.vehicle; ride != null; ride = ride.vehicle) if (ride == this) return false;
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }
    /** stopRiding */
    public void m_8127_() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }
    /** ejectPassengers */
    public void m_20153_() {
        for (Entity passenger : List.copyOf(passengers)) passenger.m_8127_();
    }

    // ---- saving ----
    /** saveWithoutId: writes this entity's state into the tag and returns it */
    public CompoundTag m_20240_(CompoundTag tag) {
        // This stub's save layout differs from Minecraft's. Minecraft stores position, motion and
        // rotation as "Pos", "Motion" and "Rotation" lists, stores the custom name as JSON text,
        // and also saves air, fire and fall distance. Tags written by this method only round-trip
        // through this stub's own load.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("YRot", yRot);
        tag.m_128350_("XRot", xRot);
        tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        tag.m_128379_("CustomNameVisible", customNameVisible);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invisible", invisible);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("Glowing", glowingTag);
        ListTag tagList = new ListTag();
        for (String entityTag : tags) tagList.add(StringTag.m_129297_(entityTag));
        tag.m_128365_("Tags", tagList);
        tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    /** load: reads back what saveWithoutId wrote */
    public void m_20258_(CompoundTag tag) {
        m_6027_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        m_146922_(tag.m_128457_("YRot"));
        m_146926_(tag.m_128457_("XRot"));
        onGround = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        noGravity = tag.m_128471_("NoGravity");
        invisible = tag.m_128471_("Invisible");
        invulnerable = tag.m_128471_("Invulnerable");
        glowingTag = tag.m_128471_("Glowing");
        tags.clear();
        if (tag.m_128423_("Tags") instanceof ListTag tagList) {
            for (int i = 0; i < tagList.size(); i++) tags.add(tagList.m_128778_(i));
        }
        for (String key : persistentData.m_128431_().toArray(String[]::new)) persistentData.m_128473_(key);
        if (tag.m_128423_("ForgeData") instanceof CompoundTag saved) {
            for (String key : saved.m_128431_()) {
                Tag value = saved.m_128423_(key);
                persistentData.m_128365_(key, value.m_6426_());
            }
        }
        m_7378_(tag);
    }

    /** addAdditionalSaveData: subclasses add their own state */
    protected void m_7380_(CompoundTag tag) {
    }

    /** readAdditionalSaveData: subclasses read their own state */
    protected void m_7378_(CompoundTag tag) {
    }
}
