/* Stand-in for Minecraft's ServerLevel (1.21.1): the UUID index, forced chunks (un-forcing unloads at once), ticking
   and saving. */
package net.minecraft.server.level;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    /** dir: where this dimension's chunks are saved, or null. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dir) {
        super(dimension, dir);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    /** The indexed, not removed entity with that UUID. */
    public Entity getEntity(UUID id) { return getIndexed(id); }

    /** Forcing loads the chunk. Un-forcing unloads it now: entities leave with UNLOADED_TO_CHUNK, block entities
     *  are set removed; both are kept as a tag and come back as new objects when it loads again. */
    public boolean setChunkForced(int x, int z, boolean forced) {
        if (forced) {
            getChunkAt(new ChunkPos(x, z).getWorldPosition());
            return true;
        }
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) return false;
        unloaded.put(key, save(key, chunk));
        List<Entity> leaving = inChunk(key);
        chunks.remove(key);
        chunk.getBlockEntities().values().forEach(BlockEntity::setRemoved);
        leaving.forEach(e -> e.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK));
        return true;
    }

    /** Block entities (through their block's ticker), then entities, in the order they were added. */
    public void tick(BooleanSupplier hasTimeLeft) {
        for (LevelChunk chunk : List.copyOf(chunks.values()))
            for (BlockEntity entity : List.copyOf(chunk.getBlockEntities().values())) tickBlockEntity(entity);
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved()) continue;
            entity.tickCount++;
            entity.tick();
        }
        entities.values().removeIf(Entity::isRemoved);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T entity) {
        if (entity.isRemoved() || !(entity.getBlockState().getBlock() instanceof EntityBlock block)) return;
        BlockEntityTicker<T> ticker = block.getTicker(this, entity.getBlockState(), (BlockEntityType<T>) entity.getType());
        if (ticker != null) ticker.tick(this, entity.getBlockPos(), entity.getBlockState(), entity);
    }

    /** Writes every loaded chunk and every kept unloaded one (nothing without a folder). */
    public void saveAllChunks() {
        if (dir == null) return;
        try {
            Files.createDirectories(dir);
            for (var e : chunks.entrySet()) NbtIo.writeCompressed(save(e.getKey(), e.getValue()), file(e.getKey()));
            for (var e : unloaded.entrySet()) NbtIo.writeCompressed(e.getValue(), file(e.getKey()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
