/*
 * Registers one card item per SurvivalUnlock and defines what using a card does. On the server, a
 * card whose unlock is not yet saved charges its level cost, records the unlock through
 * SurvivalUnlocks.unlock, consumes one card and confirms in green. An unlock that is already
 * saved, or too few levels, only sends a message and keeps the card.
 */
package cyvora.registry;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

import cyvora.VerityUnlimitedItems;
import cyvora.survival.SurvivalUnlock;
import cyvora.survival.SurvivalUnlocks;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, VerityUnlimitedItems.MOD_ID);

    static {
        // One card per unlock, id "<unlock>_card": panel_card, behavior_card, ...
        for (SurvivalUnlock unlock : SurvivalUnlock.values()) {
            // Each lambda captures its own unlock, so every card is bound to its constant. Ids
            // come from name(): CINEMATICS gives cinematics_card, though its display name is
            // Director.
            ITEMS.register(unlock.name().toLowerCase(Locale.ROOT) + "_card", () -> new UnlockCardItem(unlock));
        }
    }

    private ModItems() {
    }

    public static final class UnlockCardItem extends Item {
        private final SurvivalUnlock unlock;

        public UnlockCardItem(SurvivalUnlock unlock) {
            super(new Item.Properties());
            this.unlock = unlock;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // On the client, the stack is returned untouched; all checks and charges happen on the
            // server only.
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResultHolder.m_19090_(stack);
            }
            // This check comes first, so an unlock that is already held is never charged for
            // again.
            if (SurvivalUnlocks.hasSaved(serverPlayer, unlock)) {
                serverPlayer.m_213846_(Component.m_237113_(unlock.displayName() + " is already unlocked.")
                        .m_130940_(ChatFormatting.YELLOW));
                return InteractionResultHolder.m_19090_(stack);
            }
            // The cost is 0 when m_7500_() or m_20310_(2) holds. Otherwise, for example, MORPH
            // costs 20; with f_36078_ at 15, the player reads "Cost: 20 levels. You have 15." and
            // keeps the card.
            int cost = serverPlayer.m_7500_() || serverPlayer.m_20310_(2) ? 0 : unlock.xpCost();
            if (serverPlayer.f_36078_ < cost) {
                serverPlayer.m_213846_(Component.m_237113_("Not enough XP for " + unlock.itemDisplayName() + ". Cost: "
                        + cost + " levels. You have " + serverPlayer.f_36078_ + ".").m_130940_(ChatFormatting.RED));
                return InteractionResultHolder.m_19090_(stack);
            }
            // Levels are taken before the unlock is recorded, and only when the cost is above
            // zero.
            if (cost > 0) {
                serverPlayer.m_6749_(-cost);
            }
            SurvivalUnlocks.unlock(serverPlayer, unlock);
            stack.m_41774_(1);
            serverPlayer.m_213846_(Component.m_237113_("Unlocked: " + unlock.displayName() + ".")
                    .m_130940_(ChatFormatting.GREEN));
            return InteractionResultHolder.m_19090_(stack);
        }
    }
}
