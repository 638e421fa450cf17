/*
 * Decides whether each optional-integration mixin is applied. A target class missing from the
 * table is never mixed into. A listed target that is present but lacks any required method stops
 * loading with an error, so it is not skipped silently.
 */
package net.brilevo.createhorsepower.compat.mixin;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

public final class IcyMixinPlugin implements IMixinConfigPlugin {
    /**
     * Keys are target class names and values are the method names the mixins inject into; only
     * names are compared, not signatures.
     */
    private static final Map<String, Set<String>> TARGET_METHODS = Map.of(
            "icy.betterhorses.net.HorsePlacement", Set.of("teleport"),
            "icy.betterhorses.net.HorseManagement", Set.of("respawnFromSnapshot", "summonToPlayer", "revive"),
            "icy.betterhorses.net.BhWagonHitch", Set.of("mark"),
            "net.dshbwlto.createbionics.entity.custom.OxhaulerEntity", Set.of("playSoundScape"));

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        Set<String> required = TARGET_METHODS.get(targetClassName);
        if (required == null) return false;
        try {
            // Fetches the target as an ASM ClassNode from the mixin service's bytecode provider
            // and collects the plain names of its declared methods.
            ClassNode target = MixinService.getService().getBytecodeProvider().getClassNode(targetClassName);
            Set<String> actual = target.methods.stream().map(method -> method.name)
                    .collect(Collectors.toSet());
            if (!actual.containsAll(required)) {
                throw new IllegalStateException("Unsupported optional integration target " + targetClassName
                        + ": required methods " + required + " are missing for " + mixinClassName);
            }
            return true;
        } catch (ClassNotFoundException absent) {
            return false; // an absent optional dependency never prevents startup
        } catch (IOException failure) {
            // A target that exists but cannot be read is treated as an error, not as absent.
            throw new IllegalStateException("Cannot inspect optional integration target " + targetClassName,
                    failure);
        }
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    /**
     * Returning null adds no mixins beyond those listed in the config.
     */
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
