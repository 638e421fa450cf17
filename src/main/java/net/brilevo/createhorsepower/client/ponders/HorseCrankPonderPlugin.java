/*
 * Connects the horse crank to Ponder under the mod's namespace once the client setup handler adds
 * this plugin. Scene registration goes to PonderRegister and tag registration to
 * HorseCrankPonderTags, and each receives the helper that Ponder supplies.
 */
package net.brilevo.createhorsepower.client.ponders;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.brilevo.createhorsepower.CHPConstants;
import net.brilevo.createhorsepower.registry.PonderRegister;

import org.jetbrains.annotations.NotNull;

public class HorseCrankPonderPlugin implements PonderPlugin {
    @NotNull
    @Override
    public String getModId() {
        return CHPConstants.MODID;
    }

    @Override
    public void registerScenes(@NotNull PonderSceneRegistrationHelper<ResourceLocation> helper) {
        PonderRegister.register(helper);
    }

    @Override
    public void registerTags(@NotNull PonderTagRegistrationHelper<ResourceLocation> helper) {
        HorseCrankPonderTags.register(helper);
    }
}
