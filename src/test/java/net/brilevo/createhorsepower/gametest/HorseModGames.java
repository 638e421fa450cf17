/*
 * Game tests for a crank working with a horse-mod breed. They cover every way that mod moves a
 * horse (teleport, summon to player, revival, snapshot respawn), wagon hitching, owner-only
 * attaching, and cart gear pausing work. The breed helper looks up the breed type from the
 * registry and spawns it through Site. Each multi-step test re-attaches the horse after a
 * successful departure, so the next step starts from a working claim again.
 */
package net.brilevo.createhorsepower.gametest;

import java.lang.reflect.Method;
import java.util.UUID;

import icy.betterhorses.net.BhWagonHitch;
import icy.betterhorses.net.HorseManagement;
import icy.betterhorses.net.HorsePlacement;
import icy.betterhorses.net.IHorseData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The crank with the horse mod's stand-in loaded, so its breeds exist and the mixins are applied to it. */
@GameTestHolder("createhorsepower_test")
@PrefixGameTestTemplate(false)
public final class HorseModGames {
	private HorseModGames() {
	}

	@SuppressWarnings("unchecked")
	private static AbstractHorse breed(Site s) {
		// The registry lookup by id is what requires the horse mod's breed to be registered; the
		// unchecked cast relies on it being a horse type.
		EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("icys-better-horses:shire_horse"));
		return s.spawn((EntityType<AbstractHorse>) type);
	}

	/**
	 * Each way the horse mod moves a horse (teleport, summon, revival, snapshot respawn) keeps the claim when it
	 * fails and releases the horse when it succeeds; a wagon hitch releases it first.
	 */
	@GameTest(template = "platform")
	public static void departuresReleaseOnlyOnSuccess(GameTestHelper h) throws Exception {
		// One crank, one breed and one server player carry through all five steps, and the horse's
		// UUID identifies it after revival or respawn makes a new object.
		Site s = Site.of(h, 2.5F);
		AbstractHorse horse = breed(s);
		UUID id = horse.getUUID();
		ServerLevel level = h.getLevel();
		// Each departure is tried at the unsafe spot, four blocks above the crank, before the safe
		// spot two blocks along x, so failure and success are both checked.
		BlockPos safe = s.pos().offset(2, 0, 0), unsafe = s.pos().offset(0, 4, 0);
		ServerPlayer player = s.serverPlayer();
		// The snapshot respawn method is private and static, so it is reached through reflection
		// and invoked with a null receiver.
		Method respawn = HorseManagement.class.getDeclaredMethod("respawnFromSnapshot",
				MinecraftServer.class, UUID.class, ServerLevel.class, double.class, double.class, double.class);
		respawn.setAccessible(true);
		s.attach(horse);
		// Five steps three ticks apart; each one re-attaches the horse so the next starts from a
		// working crank.
		Site.steps(h, 3, () -> {
			s.assertWorking(horse, "before teleport");
			// A failed teleport must return false and leave the claim in place.
			h.assertTrue(!HorsePlacement.teleport(horse, unsafe) && s.claims(horse), "a failed teleport must keep the claim");
			h.assertTrue(HorsePlacement.teleport(horse, safe), "teleport to a safe spot");
			s.assertReleased(horse, "teleported");
			s.attach(horse);
		}, () -> {
			s.assertWorking(horse, "before summon");
			// Summoning targets the player's position, so moving the player picks the unsafe or
			// the safe spot.
			player.moveTo(unsafe, 0, 0);
			h.assertTrue(!HorseManagement.summonToPlayer(horse, player).ok() && s.claims(horse), "a failed summon must keep the claim");
			player.moveTo(safe, 0, 0);
			h.assertTrue(HorseManagement.summonToPlayer(horse, player).ok(), "summon to a safe spot");
			s.assertReleased(horse, "summoned");
			s.attach(horse);
		}, () -> {
			s.assertWorking(horse, "before death");
			// Once the horse is removed as killed, the claim is checked against the stored UUID,
			// because the old object is gone.
			horse.remove(Entity.RemovalReason.KILLED);
			player.moveTo(unsafe, 0, 0);
			h.assertTrue(!HorseManagement.revive(player, id).ok() && s.engine().getWorkerUuid().equals(id), "a failed revival must keep the claim");
			player.moveTo(safe, 0, 0);
			h.assertTrue(HorseManagement.revive(player, id).ok(), "revival at a safe spot");
			// The revived horse is a new object found by the same UUID.
			AbstractHorse revived = (AbstractHorse) level.getEntity(id);
			s.assertReleased(revived, "revived");
			s.attach(revived);
		}, () -> {
			AbstractHorse revived = (AbstractHorse) level.getEntity(id);
			s.assertWorking(revived, "before unload");
			// Unloading first leaves the crank holding the claim for a body that is not in the
			// level.
			revived.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
			try {
				// A respawn that fails returns null and must leave the claim in place.
				h.assertTrue(respawn.invoke(null, level.getServer(), id, level, unsafe.getX() + 0.5, (double) unsafe.getY(),
						unsafe.getZ() + 0.5) == null && s.engine().getWorkerUuid().equals(id), "a failed respawn must keep the claim");
				AbstractHorse respawned = (AbstractHorse) respawn.invoke(null, level.getServer(), id, level,
						safe.getX() + 0.5, (double) safe.getY(), safe.getZ() + 0.5);
				h.assertTrue(respawned != null, "snapshot respawn at a safe spot");
				s.assertReleased(respawned, "respawned");
				s.attach(respawned);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}, () -> {
			AbstractHorse respawned = (AbstractHorse) level.getEntity(id);
			s.assertWorking(respawned, "before the hitch");
			// Marking the hitch must release the horse, and the hitch's own tag must still be
			// applied afterwards.
			BhWagonHitch.mark(respawned, player);
			s.assertReleased(respawned, "hitched");
			h.assertTrue(respawned.getTags().contains("icys-better-horses:wagon_hitched"), "the hitch itself must still run");
		});
	}

	/**
	 * Only the owner's lead attaches an owned breed; cart gear pauses work; a stranger cannot detach it. Steps are
	 * a stats refresh (20 ticks) apart, so work resumes within one.
	 */
	@GameTest(template = "platform", timeoutTicks = 120)
	public static void ownerAndCartGearRules(GameTestHelper h) {
		// Both players stand next to the crank holding a lead, but only the owner's UUID is stored
		// on the horse.
		Site s = Site.of(h, 2.5F);
		AbstractHorse horse = breed(s);
		Player owner = s.player(GameType.SURVIVAL), stranger = s.player(GameType.SURVIVAL);
		IHorseData data = (IHorseData) horse;
		data.bh_setOwner(owner.getUUID());
		// The horse is leashed to the stranger and then offered to the crank: nothing may attach,
		// and the leash must stay with the stranger.
		horse.setLeashedTo(stranger, true);
		s.useLead(stranger);
		h.assertTrue(s.engine().getWorkerUuid() == null && horse.getLeashHolder() == stranger, "a stranger's lead must attach nothing");
		horse.setLeashedTo(owner, true);
		s.useLead(owner);
		h.assertTrue(s.claims(horse), "the owner's lead must attach");
		// Three steps 25 ticks apart end at tick 75, inside the 120-tick timeout.
		Site.steps(h, 25, () -> {
			s.assertWorking(horse, "owner's horse");
			// A saddle in gear slot 3 is the cart gear the next step expects to pause work.
			data.bh_getGearContainer().setItem(3, new ItemStack(Items.SADDLE));
		}, () -> {
			// A pause keeps the claim and the leash but gives the horse its AI back.
			h.assertTrue(s.speed() == 0 && !horse.isNoAi() && s.claims(horse), "cart gear must pause work, keeping the claim");
			data.bh_getGearContainer().setItem(3, ItemStack.EMPTY);
		}, () -> {
			s.assertWorking(horse, "cart gear taken off");
			// An empty-hand click by the stranger must not detach an owned horse.
			s.useHand(stranger);
			h.assertTrue(s.claims(horse), "a stranger's detach must fail");
		});
	}
}
