// Stand-in for the Verity mod's /recoververity: brings the player's own Verity to them.
package varmite.verity.command;

import java.util.Set;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import varmite.verity.entity.verity.VerityEntity;

@Mod.EventBusSubscriber(modid = "verity")
public final class RecoverVerityCommand {
    private RecoverVerityCommand() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("recoververity")
                .executes(context -> recover(context.getSource().m_81375_())));
    }

    /** Moves the first live Verity the player owns, in any level, to the player. */
    private static int recover(ServerPlayer player) {
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof VerityEntity verity && !verity.m_213877_()
                        && verity.getOwnerUUID().filter(player.m_20148_()::equals).isPresent()) {
                    verity.m_264318_(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            Set.of(), verity.m_146908_(), verity.m_146909_());
                    player.m_213846_(Component.m_237113_("Verity was brought to you."));
                    return 1;
                }
            }
        }
        player.m_213846_(Component.m_237113_("You have no Verity to recover."));
        return 0;
    }
}
