// Stand-in for Minecraft's living entity: health, attributes, effects, body and head yaw, last attacker, hand item.
package net.minecraft.world.entity;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new IdentityHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private float absorptionAmount;
    private boolean dead;
    private float yHeadRot;
    private int swingTime;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    private ItemStack mainHandItem = ItemStack.f_41583_;

    /** yBodyRot */
    public float f_20883_;
    /** yBodyRotO */
    public float f_20884_;
    /** yHeadRotO */
    public float f_20886_;
    /** swinging */
    public boolean f_20911_;
    /** swingingArm */
    public InteractionHand f_20912_;
    /** hurtTime */
    public int f_20916_;
    /** walkAnimation */
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    /** The host's game tick: also counts effects, the hurt flash and the arm swing down. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = yHeadRot;
        if (f_20916_ > 0) f_20916_--;
        if (f_20911_ && ++swingTime >= 6) {
            f_20911_ = false;
            swingTime = 0;
        }
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tickDown()) it.remove();
        }
        if (health > m_21233_()) health = m_21233_();
    }

    // ---- health ----
    /** getHealth */
    public float m_21223_() { return health; }
    /** setHealth */
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(m_21233_(), health)); }
    /** getMaxHealth */
    public float m_21233_() { return (float) m_21051_(Attributes.f_22276_).m_22135_(); }
    /** heal */
    public void m_5634_(float amount) {
        if (health > 0.0F) m_21153_(health + amount);
    }
    /** getAbsorptionAmount */
    public float m_6103_() { return absorptionAmount; }
    /** isAlive */
    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    /** attackable */
    public boolean m_6097_() { return true; }
    /** isPickable */
    @Override
    public boolean m_6087_() { return !m_213877_(); }

    /**
     * hurt, as Forge's game does it: the attack event (canceled: no damage), the damage event (listeners
     * may change its amount), then health falls and the attacker is remembered; at zero health the entity dies.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_20147_() || m_213877_() || health <= 0.0F) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) return false;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
            attacker.lastHurtMob = this;
            attacker.lastHurtMobTimestamp = attacker.f_19797_;
        }
        f_20916_ = 10;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        MinecraftForge.EVENT_BUS.post(damage);
        m_21153_(health - Math.max(0.0F, damage.getAmount()));
        if (health <= 0.0F) m_6667_(source);
        return true;
    }

    /**
     * die: Forge's death event first (canceled: the entity lives on); then the entity is dead, and a mob
     * is also removed from the world (a player stays until it respawns)
     */
    public void m_6667_(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            if (health <= 0.0F) health = 1.0F;
            return;
        }
        dead = true;
        health = 0.0F;
        if (!(this instanceof net.minecraft.world.entity.player.Player)) m_146870_();
    }

    /** knockback(strength, x, z): pushed away from the direction (x, z) */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0D - m_21051_(Attributes.f_22278_).m_22135_();
        if (strength <= 0.0D) return;
        f_19812_ = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0D, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0D - push.f_82479_,
                m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - push.f_82481_);
    }

    /** getLastHurtByMob */
    public LivingEntity m_21188_() { return lastHurtByMob; }
    /** getLastHurtByMobTimestamp */
    public int m_21213_() { return lastHurtByMobTimestamp; }
    /** getLastHurtMob */
    public LivingEntity m_21214_() { return lastHurtMob; }
    /** getLastHurtMobTimestamp */
    public int m_21215_() { return lastHurtMobTimestamp; }

    // ---- attributes ----
    /** getAttribute: every living entity has each attribute, at its default value until modified */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    // ---- effects ----
    /** addEffect: a stronger or longer effect replaces the current one; false if nothing changed */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance current = effects.get(effect.m_19544_());
        if (current != null && (effect.m_19564_() < current.m_19564_()
                || effect.m_19564_() == current.m_19564_() && effect.m_19557_() <= current.m_19557_())) {
            return false;
        }
        effects.put(effect.m_19544_(), effect);
        return true;
    }
    /** removeEffect */
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    /** getEffect */
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }

    // ---- rotation ----
    /** getYHeadRot */
    public float m_6080_() { return yHeadRot; }
    /** setYHeadRot */
    public void m_5616_(float yHeadRot) { this.yHeadRot = yHeadRot; }
    /** setYBodyRot */
    public void m_5618_(float yBodyRot) { this.f_20883_ = yBodyRot; }

    // ---- hands ----
    /** swing(hand, updateSelf) */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        f_20911_ = true;
        f_20912_ = hand;
        swingTime = 0;
    }
    /** getItemInHand: the main-hand item (mobs hold nothing in the off hand) */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHandItem : ItemStack.f_41583_;
    }
    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHandItem = stack;
    }

    // ---- saving ----
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
    }
}
