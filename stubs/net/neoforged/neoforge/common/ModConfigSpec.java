/* Stand-in for NeoForge's ModConfigSpec (21.1): boolean entries held in memory (no config file). */
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;

public final class ModConfigSpec implements IConfigSpec {
    private final List<BooleanValue> values;

    private ModConfigSpec(List<BooleanValue> values) { this.values = List.copyOf(values); }

    /** The entries in definition order (what the config screen lists). */
    public List<BooleanValue> values() { return values; }

    public static final class Builder {
        private final List<BooleanValue> values = new ArrayList<>();

        /** Comments are for the config file and screen tooltips, neither of which the stand-in has. */
        public Builder comment(String... lines) { return this; }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static final class BooleanValue {
        private final String path;
        private boolean value;

        private BooleanValue(String path, boolean defaultValue) {
            this.path = path;
            this.value = defaultValue;
        }

        public Boolean get() { return value; }

        public void set(Boolean value) { this.value = value; }

        public List<String> getPath() { return List.of(path.split("\\.")); }
    }
}
