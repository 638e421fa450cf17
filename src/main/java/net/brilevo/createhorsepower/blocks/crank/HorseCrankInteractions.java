package net.brilevo.createhorsepower.blocks.crank;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.brilevo.createhorsepower.compat.IcyBetterHorses;
import net.brilevo.createhorsepower.content.stats.WorkerResolver;

/** What a player can do to a crank by hand. */
public final class HorseCrankInteractions {
    /** Mobs leashed to the player this far from the crank are candidates, as far as a lead reaches. */
    private static final double REACH = 10.0;

    public enum Outcome {
        SUCCESS,
        FAIL
    }

    private HorseCrankInteractions() {
    }

    /**
     * Moves the first mob leashed to the player that may work, and that the player may handle, from
     * the player's lead to the crank's knot and attaches it. Otherwise nothing changes.
     */
    public static Outcome attachAt(Level level, BlockPos pos, BlockState state, Player player, ItemStack stack) {
        if (level.isClientSide() || !stack.is(Items.LEAD)
                || !(level.getBlockEntity(pos) instanceof AbstractHorseCrankBlockEntity crank)) return Outcome.FAIL;
        for (Mob mob : level.getEntitiesOfClass(Mob.class, new AABB(pos).inflate(REACH),
                candidate -> candidate.getLeashHolder() == player)) {
            WorkerResolver.ResolvedWorker worker = WorkerResolver.resolve(mob);
            if (!worker.isValid() || !IcyBetterHorses.mayAttach(mob, player.getUUID())) continue;
            try {
                // Attached first: a refused attach leaves the mob on the player's lead.
                if (!crank.engine().attachWorker(mob, worker)) continue;
            } catch (IllegalStateException ownedByAnotherCrank) {
                continue;
            }
            mob.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(level, pos), true);
            return Outcome.SUCCESS;
        }
        return Outcome.FAIL;
    }

    /**
     * Detaches the worker, returning its lead, for a player who may handle it. Permission can only
     * be checked on a loaded body, so an unloaded worker cannot be detached by hand.
     */
    public static Outcome detachAt(Level level, BlockPos pos, BlockState state, Player player) {
        if (!(level instanceof ServerLevel server)
                || !(level.getBlockEntity(pos) instanceof AbstractHorseCrankBlockEntity crank)
                || crank.engine().getWorkerUuid() == null
                || !(server.getEntity(crank.engine().getWorkerUuid()) instanceof Mob body)
                || !IcyBetterHorses.mayAttach(body, player.getUUID())) return Outcome.FAIL;
        crank.detachWorker(true);
        return Outcome.SUCCESS;
    }
}
