/* Stand-in for Minecraft's Mob (1.21.1): NoAI, the leash (saved as the holder's UUID or its knot's position and
   restored on the mob's own tick) and the lead interaction. */
package net.minecraft.world.entity;

import java.util.UUID;

import com.mojang.datafixers.util.Either;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.*;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity implements Leashable {
    private boolean noAi;
    private LeashData leashData;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public boolean isNoAi() { return noAi; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public LeashData getLeashData() { return leashData; }

    public void setLeashData(LeashData data) { leashData = data; }

    public boolean isLeashed() { return leashData != null && leashData.leashHolder != null; }

    public Entity getLeashHolder() { return leashData == null ? null : leashData.leashHolder; }

    public void setLeashedTo(Entity holder, boolean broadcast) { leashData = new LeashData(holder); }

    /** Unties a held leash (a pending one from a save is left alone), dropping a lead when asked. */
    public void dropLeash(boolean broadcast, boolean dropItem) {
        if (!isLeashed()) return;
        leashData = null;
        if (dropItem) spawnAtLocation(Items.LEAD);
    }

    /** Its leash holder unties it; a lead ties it to the player. */
    public final InteractionResult interact(Player player, InteractionHand hand) {
        // Only lead handling here: the game's final interact goes on to a per-mob mobInteract
        // hook, so breed-specific uses never happen in this stub.
        if (!isAlive()) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        if (getLeashHolder() == player) {
            dropLeash(true, !player.getAbilities().instabuild);
            return InteractionResult.SUCCESS;
        }
        if (stack.is(Items.LEAD) && !isLeashed()) {
            setLeashedTo(player, true);
            stack.shrink(1);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void tick() {
        super.tick();
        // A holder that is never found is waited for forever here, while the game gives up once
        // the mob is over 100 ticks old and drops a lead.
        if (leashData != null && leashData.leashHolder == null && level() instanceof ServerLevel level) {
            Either<UUID, BlockPos> info = leashData.delayedLeashInfo;
            Entity holder = info.left().isPresent() ? level.getEntity(info.left().get())
                    : LeashFenceKnotEntity.getOrCreateKnot(level, info.right().get());
            if (holder != null) setLeashedTo(holder, true);
        }
        Entity holder = getLeashHolder();
        if (holder != null && (!isAlive() || !holder.isAlive() || distanceTo(holder) > 10)) dropLeash(true, true);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("NoAI", noAi);
        if (leashData == null) return;
        Entity holder = leashData.leashHolder;
        Either<UUID, BlockPos> info = holder instanceof LeashFenceKnotEntity knot ? Either.right(knot.getPos())
                : holder != null ? Either.left(holder.getUUID()) : leashData.delayedLeashInfo;
        if (info.right().isPresent()) {
            tag.put("leash", NbtUtils.writeBlockPos(info.right().get()));
        } else {
            CompoundTag uuid = new CompoundTag();
            uuid.putUUID("UUID", info.left().get());
            tag.put("leash", uuid);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        noAi = tag.getBoolean("NoAI");
        leashData = tag.getCompound("leash").hasUUID("UUID") ? new LeashData(Either.left(tag.getCompound("leash").getUUID("UUID")))
                : NbtUtils.readBlockPos(tag, "leash").map(pos -> new LeashData(Either.<UUID, BlockPos>right(pos))).orElse(null);
    }
}
