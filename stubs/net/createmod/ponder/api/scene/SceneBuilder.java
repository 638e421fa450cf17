/* Stand-in for Ponder's SceneBuilder (1.21.1): records the scene's id and title; nothing is shown. */
package net.createmod.ponder.api.scene;

public final class SceneBuilder {
    private String text = "(untitled)";

    public void title(String sceneId, String title) {
        text = sceneId + " \"" + title + "\"";
    }

    @Override
    public String toString() {
        return text;
    }
}
