// Stand-in for Minecraft's server: its levels, players, difficulty, tick count, and tasks for its thread.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;

public class MinecraftServer implements Executor {
    /**
     * The server thread is whichever thread builds this server, not a thread running a server loop
     * as in Minecraft.
     */
    private final Thread serverThread = Thread.currentThread();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;

    public MinecraftServer() {
        addLevel(new ServerLevel(this));
    }

    /** Adds (or replaces) the level for its dimension. */
    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    /** One server tick: runs the tasks handed to this server from other threads, then ticks every level. */
    public void tick() {
        tickCount++;
        Runnable task;
        while ((task = pendingTasks.poll()) != null) task.run();
        for (ServerLevel level : levels.values()) level.tick();
    }

    public Difficulty difficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    /** getLevel(dimension): null if there is none. */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }
    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }
    /** getTickCount */
    public int m_129921_() { return tickCount; }
    /** getCommands */
    public Commands m_129892_() { return commands; }
    /** isSameThread: on the thread that made this server (the console's). */
    public boolean m_18695_() { return Thread.currentThread() == serverThread; }

    /** On the server thread a task runs at once; from any other thread it waits for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (m_18695_()) task.run();
        else pendingTasks.add(task);
    }
}
