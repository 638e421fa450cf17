/*
 * Hooks three static command methods of an optional horse mod and calls IcyHorseDeparture.release
 * on the affected horse once each returns. The recall hook releases whatever horse the method
 * returned. The summon and revive hooks release only when the returned outcome's ok() reports
 * true, and that result is read reflectively because the outcome is typed only as Object here.
 */
package net.brilevo.createhorsepower.compat.mixin;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.brilevo.createhorsepower.compat.IcyHorseDeparture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Completion points for command-initiated equine movement. These hooks
 * reference no Icy class at compile time and do not apply if the optional
 * mod is absent.
 */
@Pseudo
@Mixin(targets = "icy.betterhorses.net.HorseManagement", remap = false)
public abstract class IcyHorseManagementMixin {
    /**
     * Fires after the snapshot respawn finishes; a null return means no horse was produced, so
     * nothing is released.
     */
    @Inject(method = "respawnFromSnapshot", at = @At("RETURN"), require = 1, remap = false)
    private static void chp$releaseRecalledSnapshot(CallbackInfoReturnable<AbstractHorse> result) {
        AbstractHorse horse = result.getReturnValue();
        if (horse != null) {
            IcyHorseDeparture.release(horse);
        }
    }

    @Inject(method = "summonToPlayer", at = @At("RETURN"), require = 1, remap = false)
    private static void chp$releaseSuccessfulSummon(AbstractHorse horse, ServerPlayer player,
                                                    CallbackInfoReturnable<?> result) {
        if (chp$succeeded(result.getReturnValue())) {
            IcyHorseDeparture.release(horse);
        }
    }

    @Inject(method = "revive", at = @At("RETURN"), require = 1, remap = false)
    private static void chp$releaseSuccessfulRevival(ServerPlayer player, UUID horseId,
                                                     CallbackInfoReturnable<?> result) {
        if (!chp$succeeded(result.getReturnValue())) return;
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // Revive yields only an id, so every loaded level is searched; the first level holding an
        // AbstractHorse with that id wins and the loop stops.
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(horseId) instanceof AbstractHorse horse) {
                IcyHorseDeparture.release(horse);
                return;
            }
        }
    }

    @Unique
    private static boolean chp$succeeded(Object outcome) {
        try {
            // A null outcome, or an ok() result other than Boolean.TRUE, counts as failure. A
            // missing or failing ok() throws IllegalStateException, which propagates out of the
            // hooked command.
            return outcome != null && Boolean.TRUE.equals(outcome.getClass().getMethod("ok").invoke(outcome));
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Unsupported Icy horse command outcome API", error);
        }
    }
}
