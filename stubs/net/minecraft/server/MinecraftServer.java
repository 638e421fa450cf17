/* Stand-in for Minecraft's MinecraftServer (1.21.1): the overworld and the nether, ticked on demand, saved to a folder. */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.*;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private volatile boolean running = true;

    /** worldDir: each dimension's chunks live in worldDir/<dimension path>; null: nothing is read or written. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER))
            levels.put(key, new ServerLevel(this, key, worldDir == null ? null : worldDir.resolve(key.location().getPath())));
    }

    /** ServerTickEvent.Pre, every level's tick, ServerTickEvent.Post. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, this));
        levels.values().forEach(level -> level.tick(() -> true));
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, this));
    }

    public boolean isRunning() { return running; }

    public void halt(boolean waitForShutdown) { running = false; }

    public boolean saveEverything(boolean suppressLog, boolean flush, boolean force) {
        levels.values().forEach(ServerLevel::saveAllChunks);
        return true;
    }

    /** Saves when it has a world folder. */
    public void stopServer() {
        running = false;
        if (worldDir != null) saveEverything(true, true, true);
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
}
