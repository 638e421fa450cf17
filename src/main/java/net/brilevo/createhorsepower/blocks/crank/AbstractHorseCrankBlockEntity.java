package net.brilevo.createhorsepower.blocks.crank;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.brilevo.createhorsepower.content.crank.RedstoneMode;
import net.brilevo.createhorsepower.content.machine.AnimalPowerAccess;

/**
 * A Create generator driven by a {@link HorseCrankEngine}: the engine decides speed and capacity,
 * this block entity hands them to the kinetic network and saves the engine with the block.
 */
public abstract class AbstractHorseCrankBlockEntity extends GeneratingKineticBlockEntity
        implements AnimalPowerAccess, HorseCrankEngine.Host {
    /** Runs while unpowered, so a redstone signal stops the crank without extra setup. */
    private final HorseCrankEngine engine = new HorseCrankEngine(this, RedstoneMode.LOW_RUNS);

    protected AbstractHorseCrankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public HorseCrankEngine engine() {
        return engine;
    }

    @Override
    public AnimalPowerEngine animalPowerEngine() {
        return engine;
    }

    public void detachWorker(boolean dropItems) {
        engine.detachWorker(dropItems);
    }

    @Override
    public void tick() {
        super.tick();
        if (level != null && !level.isClientSide()) engine.afterHostTick();
    }

    @Override
    public float getGeneratedSpeed() {
        return engine.generatedSpeed();
    }

    @Override
    public float calculateAddedStressCapacity() {
        return engine.addedStressCapacity();
    }

    @Override
    public void onEngineOutputChanged() {
        updateGeneratedRotation();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        engine.write(tag, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        engine.read(tag, clientPacket);
    }
}
