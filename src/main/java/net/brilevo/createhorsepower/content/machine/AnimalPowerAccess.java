package net.brilevo.createhorsepower.content.machine;

import net.brilevo.createhorsepower.blocks.crank.AnimalPowerEngine;

/** Gives access to the animal power engine of the implementing object. */
public interface AnimalPowerAccess {
    /**
     * Lets callers reach the engine without knowing the implementing class.
     */
    AnimalPowerEngine animalPowerEngine();
}
