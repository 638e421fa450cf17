/*
 * Game-test scenarios that drive the external horse mod's public whistle, sendHome and revive
 * commands against a horse working a horse crank. They check that a failed command keeps the crank
 * reservation and attachment marker, and that a successful one releases them. Every scenario first
 * calls present, which passes the test at once when the mod's horse type is not registered. Most
 * scenarios build the same fixture: a floor, the crank with its path ring, and an owned, bonded
 * horse attached to it. The mod's types are reached only through reflection, most steps run in
 * delayed callbacks via later, and success paths re-check the released state three ticks later
 * before calling succeed.
 */
package net.brilevo.createhorsepower.compat;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.brilevo.createhorsepower.blocks.crank.AbstractHorseCrankBlockEntity;
import net.brilevo.createhorsepower.blocks.crank.HorseCrankEngine;
import net.brilevo.createhorsepower.blocks.crank.WorkerActivityControl;
import net.brilevo.createhorsepower.blocks.crank.WorkerAttachmentControl;
import net.brilevo.createhorsepower.content.attachment.AttachmentMode;
import net.brilevo.createhorsepower.content.attachment.AttachmentProfile;
import net.brilevo.createhorsepower.content.stats.WorkerResolver;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.platform.DeferredDetachStore;
import net.brilevo.createhorsepower.registry.BlockRegister;

public final class IcyRecallScenarios {
    /**
     * Relative positions that differ only in height. y 2 stands directly on the stone floor laid
     * at y 1, while y 70 is where the scenarios expect the commands to refuse, whether it is the
     * horse's home or where the player stands.
     */
    private static final BlockPos SAFE_DESTINATION = new BlockPos(11, 2, 4);
    private static final BlockPos UNSAFE_DESTINATION = new BlockPos(11, 70, 4);
    /**
     * Bundles the crank block entity, the attached horse and the owning player built by fixture,
     * so that delayed callbacks can reach all three.
     */
    private record Fixture(AbstractHorseCrankBlockEntity crank, Horse horse, ServerPlayer player) {}
    /**
     * Lets delayed callbacks make reflective calls; later turns their checked exception into an
     * unchecked one.
     */
    @FunctionalInterface private interface CheckedAction { void run() throws ReflectiveOperationException; }
    private IcyRecallScenarios() {}

    /**
     * Asserts that whether the mod's horse type is registered matches the
     * createhorsepower.icyExpected system property, which Boolean.getBoolean reads as false when
     * unset. A run that expects the mod therefore fails when it is missing, and the other way
     * round. When the type is absent the test is marked passed and false tells the caller to
     * return without building anything.
     */
    private static boolean present(GameTestHelper helper) {
        boolean present = BuiltInRegistries.ENTITY_TYPE.containsKey(CHPApi.id("icys-better-horses", "arabian_horse"));
        helper.assertTrue(present == Boolean.getBoolean("createhorsepower.icyExpected"), "Public command acceptance must use the requested real Icy runtime");
        if (!present) helper.succeed();
        return present;
    }

    /**
     * Creates the test player, turns on instabuild and stands it at the safe destination, which
     * the whistle and revive steps treat as the default player position.
     */
    private static ServerPlayer player(GameTestHelper helper) {
        ServerPlayer player = IcyTestActors.serverPlayer(helper);
        player.getAbilities().instabuild = true;
        placePlayer(helper, player, SAFE_DESTINATION);
        return player;
    }

    /**
     * Centres the player on the block by adding 0.5 to x and z while y stays at the block's
     * bottom, so a relative (11, 2, 4) puts the feet on top of the floor at y 1.
     */
    private static void placePlayer(GameTestHelper helper, ServerPlayer player, BlockPos relative) {
        BlockPos target = helper.absolutePos(relative);
        player.moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5, 0.0f, 0.0f);
    }

    // Calls an IHorseData accessor on the horse reflectively, since Icy's API is not a compile-time dependency.
    private static Object data(Horse horse, String method, Class<?> argumentType, Object argument) throws ReflectiveOperationException {
        // The method is looked up on the interface and invoked with the horse as receiver, so the
        // call only works when the horse's class implements it. A missing class or method throws
        // ReflectiveOperationException to the caller.
        return Class.forName("icy.betterhorses.net.IHorseData").getMethod(method, argumentType).invoke(horse, argument);
    }

    private static void register(Horse horse) throws ReflectiveOperationException {
        // The snapshot scenarios call this before removing the body. They then expect the commands
        // to act on the horse while no body of it exists in the level.
        Class.forName("icy.betterhorses.net.HorseTracker").getMethod("register", AbstractHorse.class).invoke(null, horse);
    }

    private static Fixture fixture(GameTestHelper helper) throws ReflectiveOperationException {
        // Lays a 15 by 8 stone floor at y 1 under the crank, horse and player positions.
        for (int x = 1; x <= 15; x++) for (int z = 1; z <= 8; z++) helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        BlockPos crankPos = new BlockPos(4, 2, 4);
        // Turns each block of the ring returned for radius 2.5 around the crank into dirt path
        // before the crank itself is placed.
        for (BlockPos offset : HorseCrankEngine.generateOffsetsForRadius(2.5f)) helper.setBlock(crankPos.offset(offset), Blocks.DIRT_PATH);
        helper.setBlock(crankPos, BlockRegister.HORSE_CRANK.get());
        // The cast relies on placing the crank block having created its block entity at the same
        // absolute position.
        AbstractHorseCrankBlockEntity crank =
                (AbstractHorseCrankBlockEntity) helper.getLevel().getBlockEntity(helper.absolutePos(crankPos));
        ServerPlayer player = player(helper);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(CHPApi.id("icys-better-horses", "arabian_horse"));
        Horse horse = (Horse) type.create(helper.getLevel());
        // type.create can return null, and this assertion reports that case with a message.
        helper.assertTrue(horse != null, "Released Icy horse factory must succeed");
        horse.moveTo(helper.absolutePos(new BlockPos(6, 2, 4)), 0.0f, 0.0f);
        horse.setTamed(true);
        // Owner and bond 2 are written before the horse joins the level, so each scenario starts
        // from a horse that the player owns with bond 2. Scenarios then change these values to
        // make commands fail.
        data(horse, "bh_setOwner", UUID.class, player.getUUID());
        data(horse, "bh_setBond", int.class, 2);
        helper.getLevel().addFreshEntity(horse);
        attach(crank, horse);
        return new Fixture(crank, horse, player);
    }

    /**
     * Leashes the horse to a knot at the crank, registers it as the engine's worker with stats
     * resolved from the horse, and takes the activity marker keyed by the crank position and the
     * engine's instance UUID. The loaded scenario calls this again to re-attach after a successful
     * whistle.
     */
    private static void attach(AbstractHorseCrankBlockEntity crank, Horse horse) {
        horse.setLeashedTo(LeashFenceKnotEntity.getOrCreateKnot(horse.level(), crank.getBlockPos()), false);
        crank.engine().attachWorker(horse, WorkerResolver.resolve(horse));
        WorkerActivityControl.acquire(horse, crank.getBlockPos(), crank.engine().crankInstanceUuid());
    }

    // Invokes a public HorseManagement command and reads the outcome's ok() flag.
    private static boolean command(String name, ServerPlayer player, UUID id) throws ReflectiveOperationException {
        // The outcome's type is unknown at compile time, so ok() is found on its runtime class.
        // Boolean.TRUE.equals counts any result other than true as a failed command.
        Object outcome = Class.forName("icy.betterhorses.net.HorseManagement").getMethod(name, ServerPlayer.class, UUID.class).invoke(null, player, id);
        return Boolean.TRUE.equals(outcome.getClass().getMethod("ok").invoke(outcome));
    }

    /**
     * The state a failed command must leave: the engine still names this horse's UUID as its
     * worker, and the horse object still carries its attachment marker. In snapshot and revival
     * scenarios the marker is read from the removed original object.
     */
    private static void assertReserved(GameTestHelper helper, Fixture fixture) {
        helper.assertTrue(fixture.horse().getUUID().equals(fixture.crank().engine().getWorkerUuid()), "Failed public management command must preserve the worker reservation");
        helper.assertTrue(WorkerAttachmentControl.hasMarker(fixture.horse()), "Failed public management command must preserve the original attachment marker");
    }

    /**
     * The identity check needs the level's entity for the original UUID to be the exact object
     * passed as current. That is the original horse in the loaded scenario and the new body in the
     * snapshot and revival scenarios.
     */
    private static void assertReleased(GameTestHelper helper, Fixture fixture, Horse current) {
        helper.assertTrue(helper.getLevel().getEntity(fixture.horse().getUUID()) == current, "Only upstream's registered horse body may be released");
        helper.assertTrue(fixture.crank().engine().getWorkerUuid() == null, "Successful public management command must release the crank reservation");
        helper.assertTrue(!WorkerAttachmentControl.hasMarker(current)
                && !WorkerActivityControl.hasMarker(current)
                && !current.isNoAi() && !current.isLeashed(), "Successful public command must restore the AI baseline and clear current and pending attachments");
    }

    /**
     * Schedules the action after the given ticks. Reflective failures are rethrown as
     * RuntimeException so they fail the test, since the Runnable cannot declare checked
     * exceptions.
     */
    private static void later(GameTestHelper helper, long ticks, CheckedAction action) {
        helper.runAfterDelay(ticks, () -> {
            try { action.run(); } catch (ReflectiveOperationException exception) {
                throw new RuntimeException(exception);
            }
        });
    }

    /**
     * Works on a loaded horse two ticks after the fixture is built. It sets up each failure
     * condition one at a time and undoes it before the next, then checks that a successful whistle
     * and a successful sendHome each release the crank.
     */
    public static void loadedCommandsRespectFailureAndRelease(GameTestHelper helper) throws ReflectiveOperationException {
        if (!present(helper)) return;
        Fixture fixture = fixture(helper);
        later(helper, 2, () -> {
            Horse horse = fixture.horse();
            UUID id = horse.getUUID();
            // A random owner makes the player a non-owner, so both commands must refuse.
            data(horse, "bh_setOwner", UUID.class, UUID.randomUUID());
            helper.assertTrue(!command("whistle", fixture.player(), id)
                    && !command("sendHome", fixture.player(), id), "Unowned horse must reject both public commands");
            assertReserved(helper, fixture);
            data(horse, "bh_setOwner", UUID.class, fixture.player().getUUID());
            // With the owner restored, bond 0 isolates whistle's bond requirement.
            data(horse, "bh_setBond", int.class, 0);
            helper.assertTrue(!command("whistle", fixture.player(), id), "Unbonded whistle must fail");
            assertReserved(helper, fixture);
            data(horse, "bh_setBond", int.class, 2);
            // With bond 2 back, an unsafe home isolates sendHome's placement check.
            data(horse, "bh_setHome", BlockPos.class, helper.absolutePos(UNSAFE_DESTINATION));
            helper.assertTrue(!command("sendHome", fixture.player(), id), "Unsafe loaded home must fail");
            assertReserved(helper, fixture);
            // Standing the player at the unsafe height must make whistle fail, and moving the
            // player back to the safe position must make it succeed.
            placePlayer(helper, fixture.player(), UNSAFE_DESTINATION);
            helper.assertTrue(!command("whistle", fixture.player(), id), "Unsafe loaded whistle must fail");
            assertReserved(helper, fixture);
            placePlayer(helper, fixture.player(), SAFE_DESTINATION);
            helper.assertTrue(command("whistle", fixture.player(), id), "Owned bonded nearby public whistle must succeed");
            assertReleased(helper, fixture, horse);
            // Re-attaches the same horse and then moves its home to the safe position, so sendHome
            // also starts from a reserved state.
            attach(fixture.crank(), horse);
            data(horse, "bh_setHome", BlockPos.class, helper.absolutePos(SAFE_DESTINATION));
            helper.assertTrue(command("sendHome", fixture.player(), id), "Safe loaded public sendHome must succeed");
            assertReleased(helper, fixture, horse);
            // The release must still hold three ticks later, which shows that nothing restores the
            // reservation on later ticks.
            later(helper, 3, () -> { assertReleased(helper, fixture, horse); helper.succeed(); });
        });
    }

    /**
     * Registers the horse with the tracker and unloads its body, so whistle acts on the tracked
     * snapshot. A successful whistle must add a new body object under the same UUID.
     */
    public static void snapshotWhistleRespectsFailureAndRelease(GameTestHelper helper) throws ReflectiveOperationException {
        if (!present(helper)) return;
        Fixture fixture = fixture(helper);
        register(fixture.horse());
        // UNLOADED_TO_CHUNK takes the body out of the level, but the fixture's Horse object keeps
        // its UUID and markers for the later checks.
        fixture.horse().remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        later(helper, 2, () -> {
            UUID id = fixture.horse().getUUID();
            helper.assertTrue(helper.getLevel().getEntity(id) == null, "CHP must not recreate an unloaded worker");
            placePlayer(helper, fixture.player(), UNSAFE_DESTINATION);
            helper.assertTrue(!command("whistle", fixture.player(), id), "Unsafe public snapshot whistle must fail");
            assertReserved(helper, fixture);
            helper.assertTrue(helper.getLevel().getEntity(id) == null, "Failed snapshot whistle must not add a body");
            placePlayer(helper, fixture.player(), SAFE_DESTINATION);
            helper.assertTrue(command("whistle", fixture.player(), id), "Safe public snapshot whistle must succeed");
            // getEntity looks up by UUID, so the object found here is the body that the command
            // added.
            Horse recalled = (Horse) helper.getLevel().getEntity(id);
            helper.assertTrue(recalled != fixture.horse(), "Upstream whistle must register its own replacement body");
            assertReleased(helper, fixture, recalled);
            later(helper, 3, () -> { assertReleased(helper, fixture, recalled); helper.succeed(); });
        });
    }

    public static void snapshotSendHomeReleases(GameTestHelper helper) throws ReflectiveOperationException {
        snapshotSendHome(helper, false);
    }

    public static void snapshotSendHomeUnsafePreservesAssignment(GameTestHelper helper) throws ReflectiveOperationException {
        snapshotSendHome(helper, true);
    }

    /**
     * unsafe picks the home. true expects sendHome to fail, keep the reservation and add no body;
     * false expects it to succeed with a new, released body.
     */
    private static void snapshotSendHome(GameTestHelper helper, boolean unsafe) throws ReflectiveOperationException {
        if (!present(helper)) return;
        Fixture fixture = fixture(helper);
        // The home is written before the horse is registered and unloaded, so it is already in
        // place when the tracker takes the horse.
        data(fixture.horse(), "bh_setHome", BlockPos.class, helper.absolutePos(unsafe ? UNSAFE_DESTINATION : SAFE_DESTINATION));
        register(fixture.horse());
        fixture.horse().remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        later(helper, 2, () -> {
            UUID id = fixture.horse().getUUID();
            helper.assertTrue(helper.getLevel().getEntity(id) == null, "CHP must not create a body before public sendHome");
            boolean success = command("sendHome", fixture.player(), id);
            // Both branches are checked: unsafe true requires a false result, and unsafe false
            // requires a true one.
            helper.assertTrue(success != unsafe, "Public snapshot sendHome must report the actual placement outcome");
            if (unsafe) {
                assertReserved(helper, fixture);
                helper.assertTrue(helper.getLevel().getEntity(id) == null, "Failed snapshot sendHome must not add a body");
                helper.succeed();
            } else {
                Horse recalled = (Horse) helper.getLevel().getEntity(id);
                helper.assertTrue(recalled != fixture.horse(), "Upstream sendHome must register its own replacement body");
                assertReleased(helper, fixture, recalled);
                later(helper, 3, () -> { assertReleased(helper, fixture, recalled); helper.succeed(); });
            }
        });
    }

    /**
     * First checks that revive fails when there is no death record. It then records the death
     * through the tracker state and removes the body as killed, and two ticks later tries revive
     * from the unsafe and then the safe player position.
     */
    public static void revivalRespectsFailureAndReleases(GameTestHelper helper) throws ReflectiveOperationException {
        if (!present(helper)) return;
        Fixture fixture = fixture(helper);
        later(helper, 2, () -> {
            UUID id = fixture.horse().getUUID();
            helper.assertTrue(!command("revive", fixture.player(), id), "Public revive without a death record must fail");
            assertReserved(helper, fixture);
            Class<?> stateType = Class.forName("icy.betterhorses.net.HorseTrackerState");
            // The tracker state is fetched for the server through its static get, and recordDeath
            // stores the horse so that revive has a record to act on.
            Object state = stateType.getMethod("get", MinecraftServer.class).invoke(null, helper.getLevel().getServer());
            stateType.getMethod("recordDeath", AbstractHorse.class).invoke(state, fixture.horse());
            fixture.horse().remove(Entity.RemovalReason.KILLED);
            later(helper, 2, () -> {
                helper.assertTrue(helper.getLevel().getEntity(id) == null, "Dead worker must remain absent before public revival");
                placePlayer(helper, fixture.player(), UNSAFE_DESTINATION);
                helper.assertTrue(!command("revive", fixture.player(), id), "Unsafe public revive must fail");
                assertReserved(helper, fixture);
                helper.assertTrue(helper.getLevel().getEntity(id) == null, "Failed revival must not add a body");
                placePlayer(helper, fixture.player(), SAFE_DESTINATION);
                helper.assertTrue(command("revive", fixture.player(), id), "Safe public revival must succeed");
                Horse revived = (Horse) helper.getLevel().getEntity(id);
                helper.assertTrue(revived != fixture.horse(), "Only upstream may create the revived body");
                assertReleased(helper, fixture, revived);
                later(helper, 3, () -> { assertReleased(helper, fixture, revived); helper.succeed(); });
            });
        });
    }

    public static void crossDimensionRevivalHonorsSettledNoDrop(GameTestHelper helper) throws ReflectiveOperationException {
        crossDimensionRevivalDisposition(helper, true);
    }

    public static void crossDimensionRevivalReturnsOneAttachment(GameTestHelper helper) throws ReflectiveOperationException {
        crossDimensionRevivalDisposition(helper, false);
    }

    /**
     * Builds a horse in the Nether far from anything loaded and never adds it to any level. The
     * horse is marked attached with a saddle and active under a random UUID, its death is
     * recorded, and it is revived into the test level. The test then checks where the saddle goes
     * and which guard remains for the original body.
     */
    private static void crossDimensionRevivalDisposition(
            GameTestHelper helper, boolean settledNoDrop) throws ReflectiveOperationException {
        if (!present(helper)) return;
        ServerPlayer player = player(helper);
        for (int x = 1; x <= 15; x++) for (int z = 1; z <= 8; z++) {
            helper.setBlock(new BlockPos(x, 1, z), Blocks.STONE);
        }
        ServerLevel source = helper.getLevel().getServer().getLevel(Level.NETHER);
        helper.assertTrue(source != null && source != helper.getLevel(), "Independent source dimension must exist");
        // At 22,000,000 blocks out nothing in this test loads the chunk, and the assertions before
        // and after revival require it to stay unloaded.
        BlockPos sourcePos = new BlockPos(22_000_000, 100, 22_000_000);
        helper.assertTrue(!source.hasChunkAt(sourcePos), "Source fixture must not load the old crank chunk");
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(CHPApi.id("icys-better-horses", "arabian_horse"));
        Horse horse = (Horse) type.create(source);
        helper.assertTrue(horse != null, "Real released source-dimension horse must be constructible");
        horse.moveTo(sourcePos, 0.0f, 0.0f);
        horse.setTamed(true);
        data(horse, "bh_setOwner", UUID.class, player.getUUID());
        data(horse, "bh_setBond", int.class, 2);
        // This random UUID serves as the crank instance ID in the attachment marker, the activity
        // marker and the deferred-detach entry, and the guard check later matches it.
        UUID owner = UUID.randomUUID();
        AttachmentProfile profile = new AttachmentProfile(CHPApi.modId("icy_cross_dimension_revival"), 1,
                Set.of(CHPApi.id("minecraft", "saddle")), Set.of(), AttachmentMode.VIRTUAL_TETHER,
                3.0f, Set.of(), Set.of(), Set.of(), true, true, 1.0f);
        // Attaches a saddle stack; the item counts below track the refund of this saddle.
        WorkerAttachmentControl.markAttached(horse, sourcePos, owner, profile,
                new ItemStack(Items.SADDLE), true);
        WorkerActivityControl.acquire(horse, sourcePos, owner);
        // With settledNoDrop the source dimension already holds a guard whose last argument is
        // false, which matches the later dropLead() check, so revival must not refund the saddle.
        // Without it, no guard exists beforehand.
        if (settledNoDrop) {
            CHPApi.deferredDetaches().put(source, horse.getUUID(),
                    new DeferredDetachStore.Entry(sourcePos, owner, false));
        }
        Class<?> stateType = Class.forName("icy.betterhorses.net.HorseTrackerState");
        Object state = stateType.getMethod("get", MinecraftServer.class).invoke(null, helper.getLevel().getServer());
        stateType.getMethod("recordDeath", AbstractHorse.class).invoke(state, horse);
        // The AABB of one block is one block wide, so expanding it by 16, 8, 16 covers 17 by 9 by
        // 17 from the structure origin. For example, an origin at (100, 64, 100) spans x 100 to
        // 117, y 64 to 73 and z 100 to 117.
        AABB bounds = new AABB(helper.absolutePos(new BlockPos(0, 0, 0))).expandTowards(16, 8, 16);
        int before = helper.getLevel().getEntitiesOfClass(ItemEntity.class, bounds, item -> item.getItem().is(Items.SADDLE)).size();
        helper.assertTrue(command("revive", player, horse.getUUID()), "Real public revival must register destination body");
        Horse revived = (Horse) helper.getLevel().getEntity(horse.getUUID());
        helper.assertTrue(revived != null && revived.level() == helper.getLevel()
                && !WorkerAttachmentControl.hasMarker(revived) && !WorkerActivityControl.hasMarker(revived)
                && !revived.isNoAi(),
                "Cross-world revival must release attachment and restore baseline immediately");
        int after = helper.getLevel().getEntitiesOfClass(ItemEntity.class, bounds, item -> item.getItem().is(Items.SADDLE)).size();
        // Expected saddle refunds: 0 when the settled guard existed, and exactly 1 otherwise.
        helper.assertTrue(after == before + (settledNoDrop ? 0 : 1),
                "Settled source no-drop must survive revival; a new stale-body guard must still return exactly one item");
        // In both cases a matching no-drop guard must now exist in the source dimension, so when
        // settledNoDrop is false the revival itself must have created it.
        DeferredDetachStore.Entry guard = CHPApi.deferredDetaches().get(source, horse.getUUID());
        helper.assertTrue(guard != null && guard.matches(sourcePos, owner) && !guard.dropLead(),
                "Source dimension must retain its exact no-drop guard for any stale original body");
        // Counts every item within 8 blocks of the old position, so the recovery below can be
        // shown to drop nothing.
        AABB sourceBounds = new AABB(sourcePos).inflate(8.0);
        int sourceItems = source.getEntitiesOfClass(ItemEntity.class, sourceBounds).size();
        // Runs timeout recovery on the original, never-added horse object against the source
        // level. It must clear the marker, restore AI, consume the guard and refund nothing.
        WorkerAttachmentControl.recoverAfterTimeout(horse, source);
        helper.assertTrue(!WorkerAttachmentControl.hasMarker(horse) && !horse.isNoAi()
                        && CHPApi.deferredDetaches().get(source, horse.getUUID()) == null
                        && source.getEntitiesOfClass(ItemEntity.class, sourceBounds).size() == sourceItems,
                "Stale source serializer fixture must consume the guard and restore AI without a second refund");
        helper.assertTrue(!source.hasChunkAt(sourcePos), "Revival cleanup must never load the source crank chunk");
        // Only this last check is delayed; the rest of the scenario runs in the same tick as
        // setup.
        later(helper, 3, () -> {
            helper.assertTrue(!revived.isNoAi() && !WorkerAttachmentControl.hasMarker(revived),
                    "Destination must remain released after normal ticks");
            helper.succeed();
        });
    }
}
