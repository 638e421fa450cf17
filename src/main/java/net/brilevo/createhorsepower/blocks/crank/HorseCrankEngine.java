/*
 * Binds the shared animal power engine to the horse crank machine policy. The host and default
 * redstone mode pass straight through, and Host adds nothing to the base host contract.
 */
package net.brilevo.createhorsepower.blocks.crank;

import net.brilevo.createhorsepower.content.crank.RedstoneMode;
import net.brilevo.createhorsepower.content.machine.AnimalPowerMachinePolicy;

/**
 * Animal power engine using the Horse Crank machine policy.
 */
public final class HorseCrankEngine extends AnimalPowerEngine {
    public interface Host extends AnimalPowerEngine.Host {
    }

    public HorseCrankEngine(Host host, RedstoneMode defaultMode) {
        super(host, defaultMode, AnimalPowerMachinePolicy.horseCrank());
    }
}
