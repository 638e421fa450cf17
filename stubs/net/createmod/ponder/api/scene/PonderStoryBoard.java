/* Stand-in for Ponder's PonderStoryBoard (1.21.1): the program that builds one scene. */
package net.createmod.ponder.api.scene;

@FunctionalInterface
public interface PonderStoryBoard {
    void program(SceneBuilder scene, SceneBuildingUtil util);
}
