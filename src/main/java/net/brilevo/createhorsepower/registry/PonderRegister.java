/*
 * Registers the crank's Ponder scene against its component id and tags it with HORSE_POWER, so the
 * tag's index page links to the scene.
 */
package net.brilevo.createhorsepower.registry;

import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;
import net.brilevo.createhorsepower.client.ponders.HorseCrankPonderTags;
import net.brilevo.createhorsepower.platform.CHPApi;

/** The crank's Ponder storyboard: its schematic's base plate under the title. */
public final class PonderRegister {
    private PonderRegister() {
    }

    public static void register(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        helper.forComponents(CHPApi.modId("horse_crank"))
                .addStoryBoard("horse_crank", PonderRegister::horseCrank, HorseCrankPonderTags.HORSE_POWER);
    }

    /**
     * The steps play in order; idle(20) holds the shown plate for 20 ticks, one second at the
     * normal tick rate.
     */
    private static void horseCrank(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("horse_crank", "Generating Rotational Force with a Horse");
        scene.showBasePlate();
        scene.idle(20);
    }
}
