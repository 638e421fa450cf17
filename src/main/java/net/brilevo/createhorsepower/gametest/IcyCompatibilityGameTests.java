/*
 * Icy compatibility game tests, where each of the 32 methods is a one-line delegate that passes
 * its GameTestHelper to a static scenario. The scenarios live in five classes:
 * IcyCompatibilityScenarios (9), IcyStatScenarios (3), IcyLifecycleScenarios (7),
 * IcyCleanupScenarios (6) and IcyRecallScenarios (7). Every test uses the unprefixed
 * kinetic_network structure under the createhorsepower_icy namespace. Thirteen tests keep the
 * annotation's default timeout, eighteen set 240 ticks and one sets 320. No mod-presence or
 * version check runs before delegating, and each scenario must end its test through the helper, by
 * succeeding or by a failing assertion, within that timeout.
 */
package net.brilevo.createhorsepower.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.brilevo.createhorsepower.compat.IcyCleanupScenarios;
import net.brilevo.createhorsepower.compat.IcyCompatibilityScenarios;
import net.brilevo.createhorsepower.compat.IcyLifecycleScenarios;
import net.brilevo.createhorsepower.compat.IcyRecallScenarios;
import net.brilevo.createhorsepower.compat.IcyStatScenarios;

@GameTestHolder("createhorsepower_icy")
@PrefixGameTestTemplate(false)
public final class IcyCompatibilityGameTests {
	/**
	 * Methods declared throws Exception let checked exceptions from the scenario reach the
	 * framework, which records them as a test failure instead of having them wrapped here.
	 */
	@GameTest(template = "kinetic_network")
	public static void recognitionAndPolicy(GameTestHelper h) throws Exception { IcyCompatibilityScenarios.recognitionAndPolicy(h); }
	/**
	 * The three IcyStatScenarios cases sit together; the third carries the only 320-tick budget in
	 * the class.
	 */
	@GameTest(template = "kinetic_network")
	public static void bondThresholdsScaleRpmExactlyOnce(GameTestHelper h) throws Exception { IcyStatScenarios.bondThresholdsScaleRpmExactlyOnce(h); }
	@GameTest(template = "kinetic_network")
	public static void inheritedStatsSurviveReloadAndDriveOutput(GameTestHelper h) throws Exception { IcyStatScenarios.inheritedStatsSurviveReloadAndDriveOutput(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 320)
	public static void workingCrankRefreshesBondAndHealth(GameTestHelper h) throws Exception { IcyStatScenarios.workingCrankRefreshesBondAndHealth(h); }
	/**
	 * A method without a throws clause delegates to a scenario that declares no checked
	 * exceptions, or it would not compile.
	 */
	@GameTest(template = "kinetic_network")
	public static void replacementAndSavedWorker(GameTestHelper h) { IcyCompatibilityScenarios.replacementAndSavedWorker(h); }
	/**
	 * The three recall cases in IcyCompatibilityScenarios, one for a loaded worker and two for
	 * snapshot workers, all keep the default timeout.
	 */
	@GameTest(template = "kinetic_network")
	public static void successfulRecallReleasesControl(GameTestHelper h) throws Exception { IcyCompatibilityScenarios.successfulRecallReleasesControl(h); }
	@GameTest(template = "kinetic_network")
	public static void snapshotRecallReleasesVirtualWorker(GameTestHelper h) throws Exception { IcyCompatibilityScenarios.snapshotRecallReleasesVirtualWorker(h); }
	@GameTest(template = "kinetic_network")
	public static void snapshotRecallReleasesLeashedWorker(GameTestHelper h) throws Exception { IcyCompatibilityScenarios.snapshotRecallReleasesLeashedWorker(h); }
	@GameTest(template = "kinetic_network")
	public static void vanillaSwapRetainsWorker(GameTestHelper h) { IcyCompatibilityScenarios.vanillaSwapRetainsWorker(h); }
	@GameTest(template = "kinetic_network")
	public static void permissionInteractionsAndTrust(GameTestHelper h) throws Exception { IcyCompatibilityScenarios.permissionInteractionsAndTrust(h); }
	@GameTest(template = "kinetic_network")
	public static void tickingOrbitAndWagonHandoff(GameTestHelper h) { IcyCompatibilityScenarios.tickingOrbitAndWagonHandoff(h); }
	/**
	 * The first two IcyLifecycleScenarios cases keep the default timeout, unlike the five further
	 * down that set 240 ticks.
	 */
	@GameTest(template = "kinetic_network")
	public static void unauthorizedDetachCannotHandleOwnedOrUnavailableHorse(GameTestHelper h) throws Exception { IcyLifecycleScenarios.unauthorizedDetachCannotHandleOwnedOrUnavailableHorse(h); }
	@GameTest(template = "kinetic_network")
	public static void unloadedCachedBodyCannotReturnAttachmentTwice(GameTestHelper h) throws Exception { IcyLifecycleScenarios.unloadedCachedBodyCannotReturnAttachmentTwice(h); }
	/**
	 * Six consecutive IcyCleanupScenarios cases, each with a 240-tick budget; these cover pausing
	 * and resuming, crank breaking, dead workers, duplicate UUIDs and owner disconnect.
	 */
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void activeCartEquipmentPausesAndResumesAfterTicks(GameTestHelper h) throws Exception { IcyCleanupScenarios.activeCartEquipmentPausesAndResumesAfterTicks(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void crankBreakRestoresActiveAi(GameTestHelper h) throws Exception { IcyCleanupScenarios.crankBreakRestoresActiveAi(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void crankBreakPreservesOriginalNoAi(GameTestHelper h) throws Exception { IcyCleanupScenarios.crankBreakPreservesOriginalNoAi(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void deadWorkerDoesNotResurrectOrKeepGeneration(GameTestHelper h) throws Exception { IcyCleanupScenarios.deadWorkerDoesNotResurrectOrKeepGeneration(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void duplicateUuidAndForeignClaimCannotTakeControl(GameTestHelper h) throws Exception { IcyCleanupScenarios.duplicateUuidAndForeignClaimCannotTakeControl(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void ownerDisconnectDoesNotOrphanKnotAssignment(GameTestHelper h) throws Exception { IcyCleanupScenarios.ownerDisconnectDoesNotOrphanKnotAssignment(h); }
	/**
	 * IcyRecallScenarios cases are split into these five and two cross-dimension revival cases at
	 * the end, all with 240 ticks.
	 */
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void loadedCommandsRespectFailureAndRelease(GameTestHelper h) throws Exception { IcyRecallScenarios.loadedCommandsRespectFailureAndRelease(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void snapshotWhistleRespectsFailureAndRelease(GameTestHelper h) throws Exception { IcyRecallScenarios.snapshotWhistleRespectsFailureAndRelease(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void snapshotSendHomeReleases(GameTestHelper h) throws Exception { IcyRecallScenarios.snapshotSendHomeReleases(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void snapshotSendHomeUnsafePreservesAssignment(GameTestHelper h) throws Exception { IcyRecallScenarios.snapshotSendHomeUnsafePreservesAssignment(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void revivalRespectsFailureAndReleases(GameTestHelper h) throws Exception { IcyRecallScenarios.revivalRespectsFailureAndReleases(h); }
	/**
	 * The one IcyCompatibilityScenarios case placed among tests that set explicit timeouts; it
	 * still uses the default.
	 */
	@GameTest(template = "kinetic_network")
	public static void activityOnlyDepartureAndForeignRecovery(GameTestHelper h) { IcyCompatibilityScenarios.activityOnlyDepartureAndForeignRecovery(h); }
	/**
	 * Five further IcyLifecycleScenarios cases with 240-tick budgets, each covering a no-drop
	 * tombstone or a snapshot recall policy.
	 */
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void noDropTombstoneSurvivesOldCrankReload(GameTestHelper h) throws Exception { IcyLifecycleScenarios.noDropTombstoneSurvivesOldCrankReload(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void loadedNoDropTombstoneSurvivesDirectLeashCleanup(GameTestHelper h) throws Exception { IcyLifecycleScenarios.loadedNoDropTombstoneSurvivesDirectLeashCleanup(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void noDropTombstoneSurvivesCrankRemoval(GameTestHelper h) throws Exception { IcyLifecycleScenarios.noDropTombstoneSurvivesCrankRemoval(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void snapshotRecallHonorsSettledNoDrop(GameTestHelper h) throws Exception { IcyLifecycleScenarios.snapshotRecallHonorsSettledNoDrop(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void snapshotRecallPreservesForeignDetachPolicy(GameTestHelper h) throws Exception { IcyLifecycleScenarios.snapshotRecallPreservesForeignDetachPolicy(h); }
	/**
	 * The last two tests return to IcyRecallScenarios for cross-dimension revival.
	 */
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void crossDimensionRevivalHonorsSettledNoDrop(GameTestHelper h) throws Exception { IcyRecallScenarios.crossDimensionRevivalHonorsSettledNoDrop(h); }
	@GameTest(template = "kinetic_network", timeoutTicks = 240)
	public static void crossDimensionRevivalReturnsOneAttachment(GameTestHelper h) throws Exception { IcyRecallScenarios.crossDimensionRevivalReturnsOneAttachment(h); }
}
