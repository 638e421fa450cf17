/*
 * Game tests that first confirm the exact external Bionics release is loaded, then pass the same
 * GameTestHelper to the matching method in BionicsCompatibilityScenarios, which carries the test
 * steps. The holder namespace with PrefixGameTestTemplate(false) makes each test use the
 * unprefixed kinetic_network structure under createhorsepower_bionics. Timeouts differ per test,
 * from 80 ticks for the registry check to 2000 for the orbit and fuel run.
 */
package net.brilevo.createhorsepower.gametest;

import java.util.Optional;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.GameType;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.brilevo.createhorsepower.compat.BionicsCompatibilityScenarios;
import net.brilevo.createhorsepower.config.Config;

@GameTestHolder("createhorsepower_bionics")
@PrefixGameTestTemplate(false)
public final class BionicsCompatibilityGameTests {

	private BionicsCompatibilityGameTests() {
	}

	/**
	 * Runs first in each test, so a missing or mismatched mod fails with a direct message rather
	 * than partway through a scenario. The version is matched as the exact string "2.5.0", so a
	 * release such as 2.5.1 also fails.
	 */
	private static void requirePublishedApi(GameTestHelper h) {
		Optional<? extends ModContainer> mod =
				ModList.get().getModContainerById("createbionics");
		h.assertTrue(mod.isPresent(), "Bionics jar must actually be loaded");
		// Because of the repeated isPresent() check, this expression never calls get() on an empty
		// Optional.
		h.assertTrue(mod.isPresent() && "2.5.0".equals(mod.get().getModInfo().getVersion().toString()),
				"Expected Bionics 2.5.0 exactly, not a different or missing release");
	}

	@GameTest(template = "kinetic_network", timeoutTicks = 80)
	public static void realRegistryAndFuelPolicy(GameTestHelper h) {
		requirePublishedApi(h);
		BionicsCompatibilityScenarios.realRegistryAndFuelPolicy(h);
	}

	@GameTest(template = "kinetic_network", timeoutTicks = 2000)
	public static void actualOrbitAndFuelDebit(GameTestHelper h) {
		requirePublishedApi(h);
		BionicsCompatibilityScenarios.actualOrbitAndFuelDebit(h);
	}

	@GameTest(template = "kinetic_network", timeoutTicks = 300)
	public static void stopResumeAndDetach(GameTestHelper h) {
		requirePublishedApi(h);
		BionicsCompatibilityScenarios.stopResumeAndDetach(h);
	}

	@GameTest(template = "kinetic_network", timeoutTicks = 200)
	public static void realRiderWaterAndTamingPolicy(GameTestHelper h) {
		requirePublishedApi(h);
		// The shared config value is saved, forced on for this scenario, and put back in finally,
		// so later tests see the prior setting even when the scenario throws.
		boolean previous = Config.REQUIRE_TAMED_HORSE.get();
		Config.REQUIRE_TAMED_HORSE.set(true);
		try {
			BionicsCompatibilityScenarios.realRiderWaterAndTamingPolicy(h, h.makeMockPlayer(GameType.SURVIVAL));
		} finally {
			Config.REQUIRE_TAMED_HORSE.set(previous);
		}
	}

	@GameTest(template = "kinetic_network", timeoutTicks = 260)
	public static void invalidTrackStopsRealFuelBurn(GameTestHelper h) {
		requirePublishedApi(h);
		BionicsCompatibilityScenarios.invalidTrackStopsRealFuelBurn(h);
	}
}
