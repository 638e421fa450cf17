/* Stand-in for Minecraft's Level (1.21.1): one dimension's blocks, block entities and entities, kept per chunk.
   A chunk loads on demand, from the kept tag of an unloaded chunk or from the dimension's folder. */
package net.minecraft.world.level;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.Predicate;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.nbt.*;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};

    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();
    /** One file per chunk; null: nothing is read or written. */
    protected final Path dir;
    protected final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    /** Tags of the chunks unloaded since the start; every save writes them again. */
    protected final Map<Long, CompoundTag> unloaded = new HashMap<>();
    /** Indexed entities in joining order; removed ones are dropped after each tick. */
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();

    protected Level(ResourceKey<Level> dimension, Path dir) {
        this.dimension = dimension;
        this.dir = dir;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    /** Every level here is a server level. */
    public boolean isClientSide() { return false; }

    /**
     * Always null in this stub, unlike the game's ServerLevel, which returns the server it runs
     * on.
     */
    public MinecraftServer getServer() { return null; }

    public DamageSources damageSources() { return damageSources; }

    public HolderLookup.Provider registryAccess() { return REGISTRIES; }

    public boolean hasChunkAt(BlockPos pos) { return chunks.containsKey(new ChunkPos(pos).toLong()); }

    public LevelChunk getChunkAt(BlockPos pos) {
        long key = new ChunkPos(pos).toLong();
        LevelChunk chunk = chunks.get(key);
        if (chunk != null) return chunk;
        chunks.put(key, chunk = new LevelChunk());
        // A chunk is read from its own compressed NBT file, not from the game's region files, and
        // nothing is generated: a chunk with no kept tag and no file stays empty air.
        CompoundTag tag = unloaded.remove(key);
        try {
            if (tag == null && dir != null && Files.exists(file(key))) tag = NbtIo.readCompressed(file(key), NbtAccounter.unlimitedHeap());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (tag == null) return chunk;
        for (Tag t : tag.getList("Blocks", Tag.TAG_COMPOUND)) {
            CompoundTag b = (CompoundTag) t;
            chunk.setBlockState(BlockPos.of(b.getLong("Pos")), BuiltInRegistries.BLOCK.get(ResourceLocation.parse(b.getString("Block"))).defaultBlockState(), false);
        }
        for (Tag t : tag.getList("BlockEntities", Tag.TAG_COMPOUND)) {
            CompoundTag b = (CompoundTag) t;
            BlockPos at = new BlockPos(b.getInt("x"), b.getInt("y"), b.getInt("z"));
            BlockEntity entity = BlockEntity.loadStatic(at, chunk.getBlockState(at), b, REGISTRIES);
            if (entity != null) add(chunk, entity);
        }
        for (Tag t : tag.getList("Entities", Tag.TAG_COMPOUND))
            EntityType.create((CompoundTag) t, this).filter(e -> getIndexed(e.getUUID()) == null).ifPresent(this::join);
        return chunk;
    }

    protected Path file(long key) { return dir.resolve("c." + (int) key + "." + (int) (key >> 32) + ".nbt"); }

    /** The chunk's blocks, block entities and the entities standing in it. */
    protected CompoundTag save(long key, LevelChunk chunk) {
        ListTag blocks = new ListTag(), blockEntities = new ListTag(), list = new ListTag();
        chunk.blocks.forEach((pos, state) -> {
            CompoundTag b = new CompoundTag();
            b.putLong("Pos", pos.asLong());
            b.putString("Block", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
            blocks.add(b);
        });
        chunk.getBlockEntities().values().forEach(e -> blockEntities.add(e.saveWithFullMetadata(REGISTRIES)));
        for (Entity e : inChunk(key)) {
            CompoundTag c = new CompoundTag();
            e.save(c);
            list.add(c);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Blocks", blocks);
        tag.put("BlockEntities", blockEntities);
        tag.put("Entities", list);
        return tag;
    }

    protected List<Entity> inChunk(long key) {
        return entities.values().stream().filter(e -> !e.isRemoved() && e.getType().canSerialize()
                && new ChunkPos(e.blockPosition()).toLong() == key).toList();
    }

    private void add(LevelChunk chunk, BlockEntity entity) {
        entity.setLevel(this);
        chunk.getBlockEntities().put(entity.getBlockPos(), entity);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) { return getChunkAt(pos).getBlockState(pos); }

    /** Never loads a chunk. */
    public BlockEntity getBlockEntity(BlockPos pos) { return hasChunkAt(pos) ? getChunkAt(pos).getBlockEntities().get(pos) : null; }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity entity = hasChunkAt(pos) ? getChunkAt(pos).getBlockEntities().remove(pos) : null;
        if (entity != null) entity.setRemoved();
    }

    /** The old state's onRemove (dropping its block entity), the new one's onPlace, then a new block entity. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // flags is ignored, so no neighbour or client updates are made, unlike the game, where the
        // flags choose which of these happen.
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state, false);
        if (old == state) return false;
        old.onRemove(this, pos, state, false);
        state.onPlace(this, pos, old, false);
        if (state.getBlock() instanceof EntityBlock block && chunk.getBlockEntities().get(pos) == null) {
            BlockEntity entity = block.newBlockEntity(pos, state);
            if (entity != null) add(chunk, entity);
        }
        return true;
    }

    /** Whether a loaded neighbour is a signal source (a redstone block). */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction d : Direction.values())
            if (hasChunkAt(pos.relative(d)) && getBlockState(pos.relative(d)).is(Blocks.REDSTONE_BLOCK)) return true;
        return false;
    }

    protected Entity getIndexed(UUID id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** Loads its chunk and indexes it; false when it is removed, its UUID is taken or EntityJoinLevelEvent is cancelled. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        getChunkAt(entity.blockPosition());
        return getIndexed(entity.getUUID()) == null && join(entity);
    }

    private boolean join(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return List.copyOf(entities.values()).stream().filter(e -> !e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box))
                .map(type::cast).filter(filter).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
}
