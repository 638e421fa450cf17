/* Stand-in for Ponder's MultiSceneBuilder (1.21.1): adds a storyboard to each component it was made for. */
package net.createmod.ponder.api.registration;

import java.util.List;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;

public final class MultiSceneBuilder {
    private final String modId;
    private final List<?> components;

    MultiSceneBuilder(String modId, List<?> components) {
        this.modId = modId;
        this.components = components;
    }

    /** Runs the storyboard at once (Ponder runs it when the scene opens) to learn the scene's id and title. */
    public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags) {
        String schematic = "assets/" + modId + "/ponder/" + schematicPath + ".nbt";
        SceneBuilder scene = new SceneBuilder();
        storyBoard.program(scene, new SceneBuildingUtil());
        for (Object component : components) {
            PonderIndex.REGISTERED.add("storyboard " + component + " scene " + scene + " schematic " + schematic
                    + (getClass().getClassLoader().getResource(schematic) == null ? " MISSING" : "") + " tags " + List.of(tags));
        }
        return this;
    }
}
