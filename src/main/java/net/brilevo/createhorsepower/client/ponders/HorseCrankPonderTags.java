/*
 * Registers one Ponder tag that shows in the index with the crank item as its icon, then files the
 * crank's component id under that tag so Ponder lists the crank there.
 */
package net.brilevo.createhorsepower.client.ponders;

import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.brilevo.createhorsepower.platform.CHPApi;
import net.brilevo.createhorsepower.registry.BlockRegister;

/** The Ponder tag that groups what this mod adds. */
public final class HorseCrankPonderTags {
    public static final ResourceLocation HORSE_POWER = CHPApi.modId("horse_power");

    private HorseCrankPonderTags() {
    }

    public static void register(PonderTagRegistrationHelper<ResourceLocation> helper) {
        helper.registerTag(HORSE_POWER.getPath())
                .item(BlockRegister.HORSE_CRANK.get())
                .title("Horse Power")
                .description("Machines that animals drive")
                .addToIndex()
                .register();
        // Membership goes by the component id horse_crank, which is the same id the crank's
        // storyboard is registered for.
        helper.addToTag(HORSE_POWER).add(CHPApi.modId("horse_crank"));
    }
}
