package net.brilevo.createhorsepower.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Keeps Bionics' part hitboxes from intercepting their parent's crank lead. */
public final class CreateBionicsPartInteractions {
    private CreateBionicsPartInteractions() {}

    /**
     * Redirects a lead used on a Bionics part entity to its parent mob.
     */
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only part entities whose parent is a Mob are considered.
        if (!(event.getTarget() instanceof PartEntity<?> part)) return;
        if (!(part.getParent() instanceof Mob parent)) return;

        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(parent.getType()).toString();
        // isPart is passed as true because the target is already known to be a part. Only a lead
        // in the interacting hand triggers the redirect.
        if (!CreateBionicsCompat.shouldRedirectPartLead(
                entityId,
                true,
                event.getEntity().getItemInHand(event.getHand()).is(Items.LEAD))) return;

        InteractionResult result = interactThroughParent(event.getEntity(), parent, event.getHand());
        // Cancelling stops the part's own interaction. The event reports the parent's result
        // instead.
        event.setCancellationResult(result);
        event.setCanceled(true);
    }

    /** Runs the player's normal interaction on the parent. */
    public static InteractionResult interactThroughParent(
            Player player, Mob parent, InteractionHand hand) {
        return player.interactOn(parent, hand);
    }
}
