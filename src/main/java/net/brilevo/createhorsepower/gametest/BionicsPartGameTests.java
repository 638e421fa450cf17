/*
 * Game tests that drive a real Bionics Oxhauler robot through reflection and check that a lead
 * used on its tool part entity leashes the robot itself. setup checks the environment, spawns the
 * robot, sets its assembly and fuel, and installs a plough or harvester with a player click. Each
 * test then waits five ticks, fetches the installed tool's PartEntity by public field name with
 * part, and clicks it with leads. No Bionics types are imported, so the robot's methods and fields
 * are reached by name, and reflection failures are rethrown as AssertionError carrying a scenario
 * message.
 */
package net.brilevo.createhorsepower.gametest;

import com.simibubi.create.AllBlocks;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.brilevo.createhorsepower.platform.CHPApi;

@GameTestHolder("createhorsepower_bionics")
@PrefixGameTestTemplate(false)
public final class BionicsPartGameTests {

	private BionicsPartGameTests() {
	}

	/**
	 * Calls a public no-argument method by name on the entity's runtime class and narrows the
	 * numeric result to int. A missing method throws NoSuchMethodException, and a non-numeric
	 * result throws ClassCastException.
	 */
	private static int read(Mob entity, String method) throws Exception {
		return ((Number) entity.getClass().getMethod(method).invoke(entity)).intValue();
	}

	/**
	 * Uses the same lookup for a boolean getter. The result is unboxed, so a null return throws
	 * NullPointerException.
	 */
	private static boolean state(Mob entity, String method) throws Exception {
		return (Boolean) entity.getClass().getMethod(method).invoke(entity);
	}

	private static Mob setup(GameTestHelper h, Player player, boolean plough) throws Exception {
		// Boolean.getBoolean is true only when the JVM system property is set to "true", ignoring
		// case, so a run without that flag fails here before the registry is touched.
		h.assertTrue(Boolean.getBoolean("createhorsepower.bionicsExpected"), "Required Bionics mode not enabled");
		Optional<? extends ModContainer> loaded =
				ModList.get().getModContainerById("createbionics");
		h.assertTrue(loaded.isPresent()
						&& "2.5.0".equals(loaded.get().getModInfo().getVersion().toString()),
				"Must execute with actual released NeoForge Bionics 2.5.0");
		ResourceLocation key = CHPApi.id("createbionics", "oxhauler");
		h.assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(key), "Oxhauler registry missing");
		EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(key);
		// The first create call only checks the factory's result type, and the second instance is
		// the one placed and spawned.
		h.assertTrue(type.create(h.getLevel()) instanceof Mob, "Real robot factory did not return Mob");
		Mob mob = (Mob) type.create(h.getLevel());
		// Relative position (5, 2, 5) in the test structure is converted to world coordinates,
		// with yaw and pitch both zero.
		mob.moveTo(h.absolutePos(new BlockPos(5, 2, 5)), 0, 0);
		h.assertTrue(h.getLevel().addFreshEntity(mob), "Real Bionics robot not registered");
		// Assembly 3 and fuel 1000 are written through setters and then read back through getters,
		// so an accessor that ignores its value fails at the assertion below.
		mob.getClass().getMethod("setAssembly", int.class).invoke(mob, 3);
		mob.getClass().getMethod("setFuel", int.class).invoke(mob, 1000);
		h.assertTrue(read(mob, "getAssembly") == 3 && read(mob, "getFuel") == 1000,
				"Real Bionics assembly/fuel getter mismatch");

		// The plough flag chooses which Create block item the player holds. The check after the
		// click queries isPlough or isHarvester to match.
		ItemStack tool = new ItemStack(plough ? AllBlocks.MECHANICAL_PLOUGH.get()
				: AllBlocks.MECHANICAL_HARVESTER.get());
		player.setItemInHand(InteractionHand.MAIN_HAND, tool);
		InteractionResult interaction = player.interactOn(mob, InteractionHand.MAIN_HAND);
		h.assertTrue(interaction.consumesAction(), "Real Bionics tool install interaction failed");
		h.assertTrue(state(mob, plough ? "isPlough" : "isHarvester"), "Real Bionics tool failed to install");
		return mob;
	}

	/**
	 * Reads a public field by name from the robot. The value is accepted only when it is a
	 * PartEntity whose parent is this exact robot and whose width is not below 0.1F. A wrong type
	 * and a bad parent or size get separate messages.
	 */
	private static PartEntity<?> part(Mob mob, String field) throws Exception {
		Object value = mob.getClass().getField(field).get(mob);
		if (value instanceof PartEntity<?> actual) {
			if (actual.getParent() == mob && !(actual.getBbWidth() < 0.1F))
				return actual;
			throw new AssertionError("Bionics tool part parent or pickable dimensions invalid");
		}
		throw new AssertionError("Real Bionics " + field + " is not a NeoForge PartEntity");
	}

	@GameTest(template = "kinetic_network", timeoutTicks = 80)
	public static void survivalLastLeadOnRealPloughPart(GameTestHelper h) throws Exception {
		Player player = h.makeMockPlayer(GameType.SURVIVAL);
		player.getAbilities().instabuild = false;
		Mob mob = setup(h, player, true);
		// The part lookup and the lead click run five ticks after setup, inside runAfterDelay.
		// Checked reflection exceptions cannot leave the Runnable, so they are wrapped in
		// AssertionError.
		h.runAfterDelay(5L, () -> {
			try {
				PartEntity<?> tool = part(mob, "plough");
				player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LEAD));
				h.assertTrue(player.interactOn(tool, InteractionHand.MAIN_HAND).consumesAction(),
						"Real plough interaction must consume action");
				h.assertTrue(mob.getLeashHolder() == player, "Plough lead must leash the actual Oxhauler");
				h.assertTrue(player.getMainHandItem().isEmpty(), "Last survival lead must be consumed exactly once");
				h.succeed();
			} catch (Exception e) {
				throw new AssertionError("Real Bionics plough lead acceptance failed", e);
			}
		});
	}

	@GameTest(template = "kinetic_network", timeoutTicks = 80)
	public static void creativeLeadOnRealHarvesterPart(GameTestHelper h) throws Exception {
		Player player = h.makeMockPlayer(GameType.CREATIVE);
		player.getAbilities().instabuild = true;
		Mob mob = setup(h, player, false);
		h.runAfterDelay(5L, () -> {
			try {
				PartEntity<?> tool = part(mob, "harvester");
				player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.LEAD, 3));
				h.assertTrue(player.interactOn(tool, InteractionHand.OFF_HAND).consumesAction(),
						"Real harvester interaction must consume action");
				h.assertTrue(mob.getLeashHolder() == player, "Harvester lead must leash the real Oxhauler");
				h.assertTrue(player.getOffhandItem().getCount() == 3,
						"Creative lead must not be consumed through real tool hitbox");
				h.assertTrue(player.interactOn(tool, InteractionHand.OFF_HAND).consumesAction(),
						"Second lead click on real harvester must detach");
				h.assertTrue(!mob.isLeashed(), "Second lead click must remove leash");
				h.assertTrue(player.getOffhandItem().getCount() == 3,
						"Creative lead count must still be unchanged after detach");
				h.succeed();
			} catch (Exception e) {
				throw new AssertionError("Real Bionics harvester lead acceptance failed", e);
			}
		});
	}
}
