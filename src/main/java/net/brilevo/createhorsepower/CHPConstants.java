package net.brilevo.createhorsepower;

/**
 * Shared identifiers.
 */
public final class CHPConstants {
    /** Mod identifier and namespace of the mod's registry IDs. */
    public static final String MODID = "createhorsepower";

    /**
     * Holds constants only; the private constructor prevents instantiation.
     */
    private CHPConstants() {
    }
}
