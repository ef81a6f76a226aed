// Stand-in for Minecraft's player: profile, inventory, abilities, XP, food, op level, game mode and the messages it gets.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>(new ResourceLocation("player"), (type, level) -> null);
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private Component displayName;

    /** experienceLevel */
    public int f_36078_;
    /** Operator permission level (0-4), set by the host. */
    public int permissionLevel;
    /** Game mode, set by the host. */
    public boolean creative;
    public boolean spectator;
    /** What this player has been told: chat (system) messages and action-bar lines, as plain text. */
    public final List<String> chatLines = new ArrayList<>();
    public final List<String> actionBarLines = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        m_20084_(profile.getId());
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }
    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getAbilities */
    public Abilities m_150110_() { return abilities; }
    /** onUpdateAbilities: would send the abilities to the client; the state is shared here */
    public void m_6885_() {
    }
    /** getFoodData */
    public FoodData m_36324_() { return foodData; }

    /** giveExperienceLevels (negative to take) */
    public void m_6749_(int levels) { f_36078_ = Math.max(0, f_36078_ + levels); }

    /** isCreative */
    public boolean m_7500_() { return creative; }
    /** isSpectator */
    @Override
    public boolean m_5833_() { return spectator; }
    /** hasPermissions */
    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** sendSystemMessage */
    @Override
    public void m_213846_(Component message) { chatLines.add(message.getString()); }
    /** displayClientMessage(message, actionBar) */
    public void m_5661_(Component message, boolean actionBar) {
        (actionBar ? actionBarLines : chatLines).add(message.getString());
    }

    /** getDisplayName: the name Forge's NameFormat event last gave, else the profile name */
    @Override
    public Component m_5446_() {
        return displayName != null ? displayName : Component.m_237113_(profile.getName());
    }
    /** Forge: asks the NameFormat event listeners for the display name again. */
    public void refreshDisplayName() {
        PlayerEvent.NameFormat event = new PlayerEvent.NameFormat(this, Component.m_237113_(profile.getName()));
        MinecraftForge.EVENT_BUS.post(event);
        displayName = event.getDisplayname();
    }

    /** getEyeHeight */
    @Override
    public float m_20192_() { return 1.62F; }
    /** isPickable */
    @Override
    public boolean m_6087_() { return !spectator && super.m_6087_(); }
    /** hurt: creative and spectator players take no damage */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (creative || spectator) return false;
        return super.m_6469_(source, amount);
    }

    /** getItemInHand: the selected hotbar slot, or the off-hand slot */
    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.f_35974_.get(inventory.f_35977_) : inventory.f_35976_.get(0);
    }
    /** setItemInHand */
    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else inventory.f_35976_.set(0, stack);
    }
}
