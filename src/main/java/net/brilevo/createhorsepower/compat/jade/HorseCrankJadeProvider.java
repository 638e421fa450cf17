/*
 * Fills Jade's crank tooltip in two halves joined by four tag keys: appendServerData copies the
 * engine's worker, work, speed and total stress values into the tag, and appendTooltip reads them
 * back and adds three translated lines.
 */
package net.brilevo.createhorsepower.compat.jade;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.brilevo.createhorsepower.blocks.crank.AnimalPowerEngine;
import net.brilevo.createhorsepower.content.machine.AnimalPowerAccess;
import net.brilevo.createhorsepower.platform.CHPApi;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * The crank's tooltip. The engine lives on the server only, so the server packs its state into
 * the accessor's data and the client draws lines from that.
 */
public enum HorseCrankJadeProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;

    private static final ResourceLocation UID = CHPApi.modId("horse_crank");

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        // A block entity without AnimalPowerAccess gets no keys, so the client half draws nothing
        // for it.
        if (!(accessor.getBlockEntity() instanceof AnimalPowerAccess access)) return;
        AnimalPowerEngine engine = access.animalPowerEngine();
        data.putBoolean("HasWorker", engine.getWorkerUuid() != null);
        data.putBoolean("Working", engine.isWorking());
        data.putFloat("Speed", engine.generatedSpeed());
        // Total SU, the figure players compare with their machines' stress.
        data.putFloat("Capacity", engine.addedStressCapacity() * Math.abs(engine.generatedSpeed()));
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        CompoundTag data = accessor.getServerData();
        // Speed is always written with the other keys, so its presence shows that server data for
        // this crank has arrived.
        if (!data.contains("Speed")) return;
        // A missing worker wins over the working flag: no_worker first, else working or idle.
        String state = !data.getBoolean("HasWorker") ? "no_worker" : data.getBoolean("Working") ? "working" : "idle";
        tooltip.add(Component.translatable("createhorsepower.jade." + state));
        tooltip.add(Component.translatable("createhorsepower.jade.speed", format(data.getFloat("Speed"))));
        tooltip.add(Component.translatable("createhorsepower.jade.capacity", format(data.getFloat("Capacity"))));
    }

    /**
     * The root locale keeps a dot as the decimal separator in every game language, and one decimal
     * turns 12 into "12.0" and 7.25 into "7.3".
     */
    private static String format(float value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
