package net.brilevo.createhorsepower.content.crank;

/** How a redstone signal next to the crank gates its work. */
public enum RedstoneMode {
    /** Works regardless of redstone. */
    IGNORE,
    /** Works only while powered. */
    HIGH_RUNS,
    /** Works only while unpowered: the crank's default, so a signal acts as an off switch. */
    LOW_RUNS;

    public boolean allows(boolean powered) {
        return switch (this) {
            case IGNORE -> true;
            case HIGH_RUNS -> powered;
            case LOW_RUNS -> !powered;
        };
    }
}
