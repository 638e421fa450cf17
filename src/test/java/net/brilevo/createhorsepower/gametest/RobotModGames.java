package net.brilevo.createhorsepower.gametest;

import net.dshbwlto.createbionics.entity.custom.OxhaulerEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** The crank with the robot mod's stand-in loaded: the oxhauler as a worker, its part entity, its soundscape. */
@GameTestHolder("createhorsepower_test")
@PrefixGameTestTemplate(false)
public final class RobotModGames {
	private static final int GAP = 5;
	/** Longer than the policy's stats refresh interval (20 ticks). */
	private static final int RESUME = 25;

	private RobotModGames() {
	}

	@SuppressWarnings("unchecked")
	private static OxhaulerEntity oxhauler(Site s, int fuel) {
		EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("createbionics:oxhauler"));
		OxhaulerEntity ox = s.spawn((EntityType<OxhaulerEntity>) type);
		ox.setAssembly(3);
		ox.setFuel(fuel);
		return ox;
	}

	/** Taming does not apply to it; it walks the wider ring and burns exactly one fuel per work tick. */
	@GameTest(template = "platform")
	public static void oxhaulerWorksAndBurnsFuel(GameTestHelper h) {
		Site s = Site.of(h, 3.0F);
		OxhaulerEntity ox = oxhauler(s, 100);
		s.attach(ox);
		Vec3 start = ox.position();
		int[] fuel = new int[1];
		Site.steps(h, GAP, () -> {
			s.assertWorking(ox, "fuelled oxhauler");
			h.assertTrue(ox.position().distanceTo(start) > 0.1, "the oxhauler did not walk");
			fuel[0] = ox.getFuel();
		}, () -> h.assertTrue(ox.getFuel() == fuel[0] - GAP, "fuel " + ox.getFuel() + " after " + GAP + " work ticks from " + fuel[0]));
	}

	/** Steps are a stats refresh apart: a cause seen by a refresh holds until the next one (see AnimalPowerMachinePolicy). */
	@GameTest(template = "platform", timeoutTicks = 200)
	public static void oxhaulerStopsEmptyRiddenOrInWater(GameTestHelper h) {
		Site s = Site.of(h, 3.0F);
		OxhaulerEntity ox = oxhauler(s, 100);
		Player rider = s.player(GameType.SURVIVAL);
		int[] fuel = new int[1];
		s.attach(ox);
		Site.steps(h, RESUME, () -> {
			s.assertWorking(ox, "fuelled oxhauler");
			ox.setFuel(0);
		}, () -> {
			h.assertTrue(s.speed() == 0 && ox.getFuel() == 0, "an empty oxhauler must stop");
			ox.setFuel(100);
		}, () -> {
			s.assertWorking(ox, "refuelled");
			rider.startRiding(ox, true);
			fuel[0] = ox.getFuel();
		}, () -> {
			h.assertTrue(s.speed() == 0 && ox.getFuel() == fuel[0], "a ridden oxhauler must stop and burn nothing");
			rider.stopRiding();
		}, () -> {
			s.assertWorking(ox, "rider gone");
			h.getLevel().setBlock(ox.blockPosition(), Blocks.WATER.defaultBlockState(), 3);
		}, () -> h.assertTrue(s.speed() == 0, "an oxhauler in water must stop"));
	}

	/** The lead reaches the part entity; the posted interact event hands it to the oxhauler, spending one. */
	@GameTest(template = "platform")
	public static void leadOnPartLeashesOxhauler(GameTestHelper h) {
		Site s = Site.of(h, 3.0F);
		OxhaulerEntity ox = oxhauler(s, 100);
		Player player = s.player(GameType.SURVIVAL);
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD, 2));
		h.assertTrue(player.interactOn(ox.plough, InteractionHand.MAIN_HAND).consumesAction(), "the lead on the part must be used");
		h.assertTrue(ox.getLeashHolder() == player && player.getMainHandItem().getCount() == 1, "the oxhauler must be leashed for one lead");
		h.succeed();
	}

	@GameTest(template = "platform")
	public static void soundscapeSkippedOnServer(GameTestHelper h) {
		OxhaulerEntity ox = oxhauler(Site.of(h, 3.0F), 100);
		ox.playSoundScape(16, 8);
		h.runAfterDelay(2, () -> {
			h.assertTrue(ox.soundScapeCalls == 0, "playSoundScape ran its body on the server " + ox.soundScapeCalls + " times");
			h.succeed();
		});
	}
}
