/* Stand-in for Minecraft's GameTestHelper (1.21.1): a test's area (positions relative to its origin), delayed tasks
   and outcome. The runner calls tick() once after each server tick. */
package net.minecraft.gametest.framework;

import java.util.*;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.*;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private boolean succeeded;

    private record Task(long due, Runnable action) {}

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    /** Runs the tasks now due, in the order they were scheduled; their exceptions propagate. */
    public void tick() {
        tick++;
        for (int i = 0; i < tasks.size(); ) {
            if (tasks.get(i).due() <= tick) tasks.remove(i).action().run();
            else i++;
        }
    }

    public boolean isSucceeded() { return succeeded; }

    public ServerLevel getLevel() { return level; }

    public BlockPos absolutePos(BlockPos relative) { return origin.offset(relative); }

    public void setBlock(BlockPos relative, Block block) { level.setBlock(absolutePos(relative), block.defaultBlockState(), 3); }

    /** Adds a new entity at the bottom centre of the block. */
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos relative) {
        E entity = type.create(level);
        entity.moveTo(absolutePos(relative), 0, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    /** A player at BlockPos.ZERO, not added to the level; creative ones have instabuild. */
    public Player makeMockPlayer(GameType type) {
        Player player = new Player(level, BlockPos.ZERO, 0, new GameProfile(UUID.randomUUID(), "test-mock-player")) {};
        player.getAbilities().instabuild = type == GameType.CREATIVE;
        return player;
    }

    /** A right click on the block as the game makes it: the main-hand stack (empty or not) on the block first, then,
     *  only when that passes to the default interaction, the click without an item. */
    public void useBlock(BlockPos relative, Player player) {
        BlockPos pos = absolutePos(relative);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, true);
        BlockState state = level.getBlockState(pos);
        if (state.useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit)
                == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) state.useWithoutItem(level, player, hit);
    }

    public void runAfterDelay(long delay, Runnable task) { tasks.add(new Task(tick + delay, task)); }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void succeed() { succeeded = true; }
}
