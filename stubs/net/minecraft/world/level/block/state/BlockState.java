/* Stand-in for Minecraft's BlockState (1.21.1): one state per block (no properties). Block tags are read once each
   from every data/<namespace>/tags/block/<path>.json on the class path, as the game merges its data packs. */
package net.minecraft.world.level.block.state;

import java.io.*;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;

import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public class BlockState {
    private static final Map<TagKey<Block>, Set<String>> TAGS = new HashMap<>();
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) {
        return TAGS.computeIfAbsent(tag, BlockState::values).contains(String.valueOf(BuiltInRegistries.BLOCK.getKey(block)));
    }

    /** The block ids the tag's files list. */
    private static Set<String> values(TagKey<Block> tag) {
        Set<String> values = new HashSet<>();
        try {
            Enumeration<URL> files = BlockState.class.getClassLoader().getResources(
                    "data/" + tag.location().getNamespace() + "/tags/block/" + tag.location().getPath() + ".json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    // Each entry is taken as a plain id string, so a "#" tag reference is not
                    // followed, an object entry is not read as one, and "replace" is not honoured,
                    // unlike the game's tag loader.
                    new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("values").forEach(value -> values.add(value.getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return values;
    }

    public boolean isAir() { return block == Blocks.AIR; }

    public boolean hasBlockEntity() { return block instanceof EntityBlock; }

    public FluidState getFluidState() { return block.properties.liquid ? FluidState.WATER : FluidState.EMPTY; }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        block.onRemove(this, level, pos, newState, movedByPiston);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        block.onPlace(this, level, pos, oldState, movedByPiston);
    }
}
