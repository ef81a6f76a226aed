// Stand-in for Minecraft's CommandSourceStack: the entity (normally a player) running a command; feedback goes to its chat.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;

    public CommandSourceStack(Entity entity) {
        this.entity = entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return entity.m_20194_();
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return entity.m_20310_(level);
    }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // allowLogging is ignored and the message only goes to the entity, while Minecraft also
        // informs operators when it is true.
        entity.m_213846_(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        entity.m_213846_(message);
    }
}
