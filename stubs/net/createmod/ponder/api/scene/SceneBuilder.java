/* Stand-in for Ponder's SceneBuilder (1.21.1): records the scene's id and title; nothing is shown. */
package net.createmod.ponder.api.scene;

public final class SceneBuilder {
    private String sceneId, title;

    public void title(String sceneId, String title) {
        this.sceneId = sceneId;
        this.title = title;
    }

    public String sceneId() { return sceneId; }
    public String title() { return title; }
}
