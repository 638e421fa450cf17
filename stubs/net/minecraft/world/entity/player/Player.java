/* Stand-in for Minecraft's Player (1.21.1): a profile, abilities, and using an entity as NeoForge 21.1 does it. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.*;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        setUUID(gameProfile.getId());
        moveTo(pos, yRot, 0);
    }

    public Abilities getAbilities() { return abilities; }

    /** A cancelled EntityInteract answers its own result. Creative restores a used stack; in survival a stack
     *  used up posts PlayerDestroyItemEvent and empties the hand. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, entity));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack held = getItemInHand(hand), copy = held.copy();
        InteractionResult result = entity.interact(this, hand);
        if (!result.consumesAction()) return InteractionResult.PASS;
        if (abilities.instabuild && held == getItemInHand(hand) && held.getCount() < copy.getCount()) {
            held.setCount(copy.getCount());
        } else if (!abilities.instabuild && held.isEmpty() && !copy.isEmpty()) {
            NeoForge.EVENT_BUS.post(new PlayerDestroyItemEvent(this, copy, hand));
            setItemInHand(hand, ItemStack.EMPTY);
        }
        return result;
    }
}
