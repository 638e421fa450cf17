package net.brilevo.createhorsepower.blocks.crank;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.brilevo.createhorsepower.compat.CreateBionicsCompat;
import net.brilevo.createhorsepower.compat.IcyBetterHorses;
import net.brilevo.createhorsepower.content.attachment.AttachmentMode;
import net.brilevo.createhorsepower.content.attachment.AttachmentProfile;
import net.brilevo.createhorsepower.content.crank.RedstoneMode;
import net.brilevo.createhorsepower.content.machine.AnimalPowerMachinePolicy;
import net.brilevo.createhorsepower.content.stats.WorkerResolver;
import net.brilevo.createhorsepower.content.stats.WorkerResolver.ResolvedWorker;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.platform.DeferredDetachStore;

/**
 * The machine-independent part of an animal-powered machine: it holds a claim on one worker (by
 * UUID, so it follows the body through unloads, saves and replacements), walks it around the
 * machine and turns it into speed and stress capacity. The host is the block entity.
 */
public class AnimalPowerEngine {
    /** What the engine needs from the block entity that holds it. */
    public interface Host {
        Level getLevel();

        BlockPos getBlockPos();

        /** The generated speed or capacity changed; the kinetic network must be told. */
        void onEngineOutputChanged();

        void setChanged();
    }

    private final Host host;
    private final RedstoneMode defaultMode;
    private final AnimalPowerMachinePolicy policy;
    /** Tells this crank apart from any other at the same position (a rebuilt one), in markers and entries. */
    private UUID crankInstanceUuid = UUID.randomUUID();
    private RedstoneMode redstoneMode;
    private UUID workerUuid;
    private AttachmentMode attachmentMode = AttachmentMode.VANILLA_LEASH;
    private float tetherRange;
    private ResolvedWorker stats;
    private float radius;
    private int statsCountdown;
    private int scanCountdown;
    private float speed;
    private float capacity;
    private boolean working;
    public boolean hasValidWorkingBlocks;
    private int invalidBlockCount;

    public AnimalPowerEngine(Host host, RedstoneMode defaultMode, AnimalPowerMachinePolicy policy) {
        this.host = host;
        this.defaultMode = defaultMode;
        this.policy = policy;
        this.redstoneMode = defaultMode;
    }

    /**
     * The walkway: offsets (one below the machine) of the blocks whose centres lie within half a
     * block of the circle of {@code radius} around the machine's centre.
     */
    public static List<BlockPos> generateOffsetsForRadius(float radius) {
        List<BlockPos> offsets = new ArrayList<>();
        int reach = (int) Math.ceil(radius + 0.5F);
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                if (Math.abs(Math.hypot(dx, dz) - radius) <= 0.5) offsets.add(new BlockPos(dx, -1, dz));
            }
        }
        return offsets;
    }

    public UUID crankInstanceUuid() {
        return crankInstanceUuid;
    }

    public UUID getWorkerUuid() {
        return workerUuid;
    }

    public float generatedSpeed() {
        return speed;
    }

    /** Create's per-RPM capacity; times the absolute speed it is the worker's total SU. */
    public float addedStressCapacity() {
        return capacity;
    }

    public boolean isWorking() {
        return working;
    }

    public int getInvalidBlockCount() {
        return invalidBlockCount;
    }

    public void setRedstoneMode(RedstoneMode mode) {
        redstoneMode = mode;
        host.setChanged();
    }

    /** Attaches with a plain lead, which is not consumed. */
    public boolean attachWorker(Mob mob, ResolvedWorker worker) {
        return attachWorker(mob, worker, AttachmentProfile.LEAD, ItemStack.EMPTY, false);
    }

    /**
     * Claims {@code mob} as this machine's worker, replacing any other. A mob another crank
     * instance has marked is refused with an exception and nothing changes, so two machines never
     * drive one body; an invalid worker is refused with false.
     */
    public boolean attachWorker(Mob mob, ResolvedWorker worker, AttachmentProfile profile, ItemStack stack,
                                boolean consumed) {
        UUID owner = WorkerAttachmentControl.markerCrankUuid(mob);
        if (owner != null && !owner.equals(crankInstanceUuid)) {
            throw new IllegalStateException("Worker " + mob.getUUID() + " is attached to crank " + owner);
        }
        if (!worker.isValid()) return false;
        if (workerUuid != null && !workerUuid.equals(mob.getUUID())) detachWorker(true);
        workerUuid = mob.getUUID();
        attachmentMode = profile.mode();
        tetherRange = profile.tetherRange();
        useStats(worker);
        WorkerAttachmentControl.markAttached(mob, host.getBlockPos(), crankInstanceUuid, profile, stack, consumed);
        scanPath();
        host.setChanged();
        return true;
    }

    private void useStats(ResolvedWorker worker) {
        stats = worker;
        statsCountdown = policy.statsRefreshTicks();
        if (worker.tier() != null && worker.tier().radius() != radius) {
            radius = worker.tier().radius();
            scanCountdown = 0;
        }
    }

    /** One server tick of work, after the host's own tick. */
    public void afterHostTick() {
        if (workerUuid == null || !(host.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = host.getBlockPos();
        // Only the body the level indexes counts; while none is loaded the claim waits for it.
        if (!(level.getEntity(workerUuid) instanceof Mob body)) {
            setOutput(false, 0.0F, 0.0F);
            return;
        }
        if (!body.isAlive()) {
            detachWorker(true);
            return;
        }
        if (stats == null || --statsCountdown <= 0) useStats(WorkerResolver.resolve(body));
        if (--scanCountdown <= 0) scanPath();
        // Fuel is spent last, only when everything else lets the worker run.
        boolean run = isWorkerAttachmentValid(body) && stats.isValid() && IcyBetterHorses.canWork(body)
                && CreateBionicsCompat.canWork(body) && hasValidWorkingBlocks
                && redstoneMode.allows(level.hasNeighborSignal(pos)) && CreateBionicsCompat.consumeWorkFuel(body);
        if (run) {
            WorkerActivityControl.acquire(body, pos, crankInstanceUuid);
            walk(body, pos);
            setOutput(true, stats.effectiveRpm(), perRpm(stats.effectiveStressCapacity(), stats.effectiveRpm()));
        } else {
            setOutput(false, 0.0F, 0.0F);
            if (WorkerActivityControl.isOwnedBy(body, pos, crankInstanceUuid)) WorkerActivityControl.releaseFromMarker(body);
        }
    }

    /**
     * Create multiplies the per-RPM capacity by the speed in float; of the neighbouring floats the
     * one whose product comes closest to the total is taken, so the total survives speed changes.
     */
    private static float perRpm(float total, float rpm) {
        float speed = Math.abs(rpm);
        if (speed == 0.0F) return 0.0F;
        float best = total / speed;
        for (float candidate : new float[] {Math.nextDown(best), Math.nextUp(best)}) {
            if (Math.abs(candidate * speed - total) < Math.abs(best * speed - total)) best = candidate;
        }
        return best;
    }

    /** Moves the body one step along its orbit, always the same way round, facing where it walks. */
    private void walk(Mob body, BlockPos pos) {
        if (radius <= 0.0F) return;
        double cx = pos.getX() + 0.5, cz = pos.getZ() + 0.5;
        double angle = Math.atan2(body.getZ() - cz, body.getX() - cx) + policy.walkSpeed() / radius;
        body.setPos(cx + Math.cos(angle) * radius, body.getY(), cz + Math.sin(angle) * radius);
        body.setYRot((float) Math.toDegrees(angle));
    }

    private void setOutput(boolean working, float speed, float capacity) {
        this.working = working;
        if (speed == this.speed && capacity == this.capacity) return;
        this.speed = speed;
        this.capacity = capacity;
        host.onEngineOutputChanged();
    }

    /** Counts unwalkable walkway blocks (air or fluid) and applies the policy's evaluation. */
    private void scanPath() {
        scanCountdown = policy.pathScanTicks();
        Level level = host.getLevel();
        if (level == null || radius <= 0.0F) {
            hasValidWorkingBlocks = false;
            return;
        }
        List<BlockPos> offsets = generateOffsetsForRadius(radius);
        int invalid = 0;
        for (BlockPos offset : offsets) {
            BlockState state = level.getBlockState(host.getBlockPos().offset(offset));
            if (state.isAir() || !state.getFluidState().isEmpty()) invalid++;
        }
        invalidBlockCount = invalid;
        hasValidWorkingBlocks = policy.pathPasses(invalid, offsets.size());
    }

    /**
     * Whether {@code mob} is this machine's worker, the body its level indexes, alive and still
     * bound: leashed to the knot on the machine, or within the tether range of its orbit. A body
     * loaded from a save restores its leash on a later tick; until then it is not bound.
     */
    public boolean isWorkerAttachmentValid(Mob mob) {
        if (workerUuid == null || mob == null || !workerUuid.equals(mob.getUUID()) || !mob.isAlive()
                || !(host.getLevel() instanceof ServerLevel level) || level.getEntity(workerUuid) != mob) {
            return false;
        }
        BlockPos pos = host.getBlockPos();
        if (attachmentMode == AttachmentMode.VIRTUAL_TETHER) {
            return Math.hypot(mob.getX() - pos.getX() - 0.5, mob.getZ() - pos.getZ() - 0.5) <= tetherRange + radius;
        }
        return mob.getLeashHolder() instanceof LeashFenceKnotEntity knot && knot.getPos().equals(pos);
    }

    /**
     * Releases the worker. With its body loaded everything is undone now (items returned when
     * {@code dropItems} and no settled no-drop entry of this crank forbids it); otherwise nothing
     * is returned now and the decision is stored for when that body loads again, unless another
     * crank's entry is already stored for it.
     */
    public void detachWorker(boolean dropItems) {
        if (workerUuid == null) return;
        UUID worker = workerUuid;
        workerUuid = null;
        stats = null;
        Level level = host.getLevel();
        BlockPos pos = host.getBlockPos();
        if (level != null && !level.isClientSide()) {
            DeferredDetachStore.Entry stored = CHPApi.deferredDetaches().get(level, worker);
            boolean drop = DeferredDetachStore.effectiveDropPolicy(stored, pos, crankInstanceUuid, dropItems);
            if (level instanceof ServerLevel server && server.getEntity(worker) instanceof Mob body) {
                WorkerAttachmentControl.releaseBody(body, level, pos, crankInstanceUuid, drop);
            } else if (stored == null || stored.matches(pos, crankInstanceUuid)) {
                CHPApi.deferredDetaches().put(level, worker, new DeferredDetachStore.Entry(pos, crankInstanceUuid, drop));
            }
        }
        setOutput(false, 0.0F, 0.0F);
        host.setChanged();
    }

    /** Saves the claim; outputs are not saved but recomputed by the next ticks. */
    public void write(CompoundTag tag, boolean clientPacket) {
        tag.putUUID("CrankInstance", crankInstanceUuid);
        if (workerUuid != null) tag.putUUID("Worker", workerUuid);
        tag.putString("RedstoneMode", redstoneMode.name());
        tag.putString("AttachmentMode", attachmentMode.name());
        tag.putFloat("TetherRange", tetherRange);
    }

    /** Replaces the state with the saved one; stats and walkway are read again on the next tick. */
    public void read(CompoundTag tag, boolean clientPacket) {
        if (tag.hasUUID("CrankInstance")) crankInstanceUuid = tag.getUUID("CrankInstance");
        workerUuid = tag.hasUUID("Worker") ? tag.getUUID("Worker") : null;
        redstoneMode = parse(RedstoneMode.class, tag.getString("RedstoneMode"), defaultMode);
        attachmentMode = parse(AttachmentMode.class, tag.getString("AttachmentMode"), AttachmentMode.VANILLA_LEASH);
        tetherRange = tag.getFloat("TetherRange");
        stats = null;
        scanCountdown = 0;
        hasValidWorkingBlocks = false;
    }

    private static <E extends Enum<E>> E parse(Class<E> type, String name, E fallback) {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException unknown) {
            return fallback;
        }
    }
}
