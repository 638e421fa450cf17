/* Stand-in for Ponder's SceneBuilder (1.21.1): records the scene's id, title and steps; nothing is shown. */
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.List;

public final class SceneBuilder {
    private String text = "(untitled)";
    private final List<String> steps = new ArrayList<>();

    public void title(String sceneId, String title) {
        text = sceneId + " \"" + title + "\"";
    }

    /** Shows the schematic's bottom layer. */
    public void showBasePlate() {
        steps.add("showBasePlate");
    }

    public void idle(int ticks) {
        steps.add("idle " + ticks);
    }

    @Override
    public String toString() {
        return text + " steps " + steps;
    }
}
