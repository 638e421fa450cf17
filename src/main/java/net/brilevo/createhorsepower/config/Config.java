package net.brilevo.createhorsepower.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's common config. */
public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Off by default so a freshly caught horse can work at once; robots never need taming. */
    public static final ModConfigSpec.BooleanValue REQUIRE_TAMED_HORSE = BUILDER
            .comment("Only tamed animals may work a Horse Crank (robot workers are exempt).")
            .define("requireTamedHorse", false);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}
