// Stand-in for the Verity mod's companion entity: face variant, owner, monstrous state, talking, and its client-side fields.
package varmite.verity.entity.verity;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import varmite.verity.entity.ModEntities;
import varmite.verity.entity.demon.VerityDemonEntity;

public class VerityEntity extends PathfinderMob {
    public volatile boolean clientIsTalking;
    public int clientAnimationTicks = -1;
    public int clientIntroTicks;
    public float clientRollAngle;
    public float clientRollAngleO;
    /** Ticks left to calm a monstrous Verity; -1 when none. */
    public int pleadingTimer = -1;
    /** Set when triggerBoxDrop was called: Verity dropped out of a box. */
    public boolean boxDropTriggered;

    private String variant = "happy";
    private UUID ownerUUID;
    private boolean monstrous;
    private int apologyCount;
    private final Set<UUID> playersWhoLooked = new HashSet<>();
    private int talkTicks;

    public VerityEntity(EntityType<? extends VerityEntity> type, Level level) {
        super(type, level);
    }

    /** The face shown, e.g. "happy", "noface", "serious_2". */
    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant == null ? "happy" : variant;
    }

    public ResourceLocation getTextureRL() {
        return new ResourceLocation("verity", "textures/entity/" + variant + ".png");
    }

    public Optional<UUID> getOwnerUUID() {
        return Optional.ofNullable(ownerUUID);
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public boolean isMonstrous() {
        return monstrous;
    }

    public void setMonstrous(boolean monstrous) {
        this.monstrous = monstrous;
    }

    public void setApologyCount(int apologyCount) {
        this.apologyCount = apologyCount;
    }

    public void clearPlayersWhoLooked() {
        playersWhoLooked.clear();
    }

    /** Talks for the given number of ticks. */
    public void startTalking(int ticks) {
        talkTicks = Math.max(1, ticks);
    }

    public void stopTalking() {
        talkTicks = 0;
    }

    public boolean isTalking() {
        return talkTicks > 0;
    }

    public void triggerBoxDrop() {
        boxDropTriggered = true;
    }

    /** addAdditionalSaveData: face, owner and monstrous state */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("VerityVariant", variant);
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128379_("Monstrous", monstrous);
    }

    /** readAdditionalSaveData */
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("VerityVariant")) setVariant(tag.m_128461_("VerityVariant"));
        ownerUUID = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        monstrous = tag.m_128471_("Monstrous");
    }

    /** tick: the talking time runs down. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (talkTicks > 0) talkTicks--;
    }

    /** Verity turns monstrous and a demon appears near the player. Refused (false) on Peaceful. */
    private boolean transformIntoDemon(Player player) {
        if (!(m_9236_() instanceof ServerLevel level) || level.m_46791_() == Difficulty.PEACEFUL) return false;
        VerityDemonEntity demon = ModEntities.VERITY_DEMON_ENTITY.get().m_20615_(level);
        demon.m_6034_(player.m_20185_() + 16.0D, player.m_20186_(), player.m_20189_() + 16.0D);
        if (!level.m_7967_(demon)) return false;
        setMonstrous(true);
        setApologyCount(0);
        clearPlayersWhoLooked();
        pleadingTimer = 6000;
        return true;
    }
}
